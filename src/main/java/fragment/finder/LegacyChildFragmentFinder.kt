/*
 * Walks a fragment and every fragment nested under it by reflectively calling
 * getChildFragmentManager on each fragment, then getActiveFragments, declared on the class named
 * androidx.fragment.app.s, on the returned manager. isAvailable checks that this method exists,
 * that Fragment's mChildFragmentManager field has that class as its type, and that
 * getChildFragmentManager is declared to return FragmentManager. findFragments resolves both
 * methods once and passes them to collectFragments, whose recursion shares one list and appends
 * children before parents. Any exception is logged with a version-range label and gives an empty
 * list.
 */
package fragment.finder

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import app.diagnostics.ErrorCode
import app.logging.Logger
import app.util.convertObjectToList
import java.lang.reflect.Method

/** Finds fragments defined as children of [Fragment] instances and their fragment manager. */
internal class LegacyChildFragmentFinder(
    private val logger: Logger
) : FragmentFinder<Fragment, Fragment> {

    /** Collects the child fragments depth-first, each fragment after its children. */
    private fun collectFragments(
        fragment: Fragment?,
        fragmentGetChildManagerMethod: Method,
        fragmentManagerGetFragmentsMethod: Method,
        collected: MutableList<Fragment> = mutableListOf()
    ): List<Fragment> {
        // A null fragment is skipped, so findFragments(null) yields an empty list.
        if (fragment != null) {
            convertObjectToList<Fragment>(
                fragmentManagerGetFragmentsMethod.invoke(fragmentGetChildManagerMethod.invoke(fragment))
            ).forEach { f ->
                collectFragments(f, fragmentGetChildManagerMethod, fragmentManagerGetFragmentsMethod, collected)
            }

            // Adding after the loop puts the fragment behind all of its descendants; moving the
            // add before the loop would list parents first.
            collected.add(fragment)
        }
        return collected
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun isAvailable(): Boolean {
        return try {
            Class.forName("androidx.fragment.app.s").getDeclaredMethod("getActiveFragments")
            // Both conditions must hold: the backing field's type is matched by name against
            // androidx.fragment.app.s, while the getter's declared return type must be named
            // FragmentManager.
            val hasChildFragmentManagerType = Fragment::class.java.getDeclaredField(
                "mChildFragmentManager"
            ).type.name == "androidx.fragment.app.s"
            val hasChildFragmentGetterReturnType = Fragment::class.java.getDeclaredMethod(
                "getChildFragmentManager"
            ).returnType.name == "androidx.fragment.app.FragmentManager"

            hasChildFragmentManagerType && hasChildFragmentGetterReturnType
        } catch (ex: NoSuchMethodException) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_METHOD_NOT_FOUND, ex, "Version 1.0.0 to 1.1.0")
            false
        } catch (ex: NoSuchFieldException) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_FIELD_NOT_FOUND, ex, "Version 1.0.0 to 1.1.0")
            false
        } catch (ex: ClassNotFoundException) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_CLASS_NOT_FOUND, ex, "Version 1.0.0 to 1.1.0")
            false
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun findFragments(fragment: Fragment?): List<Fragment> {
        return try {
            val fragmentGetChildManagerMethod =
                Fragment::class.java
                    .getDeclaredMethod("getChildFragmentManager").apply { isAccessible = true }
            val fragmentManagerGetFragmentsMethod =
                Class.forName("androidx.fragment.app.s")
                    .getDeclaredMethod("getActiveFragments").apply { isAccessible = true }

            collectFragments(
                fragment,
                fragmentGetChildManagerMethod,
                fragmentManagerGetFragmentsMethod
            )
        } catch (ex: Exception) {
            logger.d(ErrorCode.FRAGMENT_FIND_ERROR, ex, "Version 1.0.0 to 1.1.0")
            emptyList()
        }
    }
}
