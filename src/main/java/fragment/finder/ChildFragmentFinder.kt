/*
 * Gathers a fragment and every fragment nested under it by calling getChildFragmentManager on it
 * and then the manager's getActiveFragments, both through reflection. findFragments resolves both
 * Method objects once, makes them accessible and hands them to collectFragments, which recurses
 * through the tree sharing one mutable list. isAvailable only confirms that both methods exist.
 * Any exception during lookup or traversal is logged and discards partial results, so the caller
 * gets an empty list.
 */
package fragment.finder

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.diagnostics.ErrorCode
import app.logging.Logger
import app.util.convertObjectToList
import java.lang.reflect.Method

/** Finds fragments defined as children of [Fragment] instances and their [FragmentManager]. */
internal class ChildFragmentFinder(private val logger: Logger) : FragmentFinder<Fragment, Fragment> {

    /** Collects the child fragments depth-first, each fragment after its children. */
    private fun collectFragments(
        fragment: Fragment?,
        fragmentGetChildManagerMethod: Method,
        fragmentManagerGetFragmentsMethod: Method,
        collected: MutableList<Fragment> = mutableListOf()
    ): List<Fragment> {
        // A null fragment adds nothing, so findFragments(null) returns an empty list.
        if (fragment != null) {

            // For a root A with children B and C, where B has a child D, the list ends up D, B, C,
            // A, so a non-null starting fragment is always last.
            convertObjectToList<Fragment>(
                fragmentManagerGetFragmentsMethod.invoke(fragmentGetChildManagerMethod.invoke(fragment))
            ).forEach { f ->
                collectFragments(f, fragmentGetChildManagerMethod, fragmentManagerGetFragmentsMethod, collected)
            }
            collected.add(fragment)
        }
        return collected
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun isAvailable(): Boolean {
        return try {
            FragmentManager::class.java.getDeclaredMethod("getActiveFragments")
            Fragment::class.java.getDeclaredMethod("getChildFragmentManager")
            true

        } catch (ex: NoSuchMethodException) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_METHOD_NOT_FOUND, ex, "Version 1.2.0")
            false

        } catch (ex: NoSuchFieldException) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_FIELD_NOT_FOUND, ex, "Version 1.2.0")
            false

        } catch (ex: ClassNotFoundException) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_CLASS_NOT_FOUND, ex, "Version 1.2.0")
            false
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun findFragments(fragment: Fragment?): List<Fragment> {
        return try {
            val fragmentManagerGetFragmentsMethod =
                FragmentManager::class.java
                    .getDeclaredMethod("getActiveFragments").apply { isAccessible = true }
            val fragmentGetChildManagerMethod =
                Fragment::class.java
                    .getDeclaredMethod("getChildFragmentManager").apply { isAccessible = true }

            // The collected list is created by the default argument here and filled in place by
            // every recursive call.
            collectFragments(
                fragment,
                fragmentGetChildManagerMethod,
                fragmentManagerGetFragmentsMethod
            )

        } catch (ex: Exception) {
            logger.d(ErrorCode.FRAGMENT_FIND_ERROR, ex, "Version 1.2.0")
            emptyList()
        }
    }
}
