/*
 * Reads the active fragments of an activity's support fragment manager by reflectively invoking
 * getActiveFragments declared on the class loaded as androidx.fragment.app.s. isAvailable requires
 * that method to exist and getSupportFragmentManager to return a type named
 * androidx.fragment.app.FragmentManager. findFragments then repeats the method lookup, makes it
 * accessible and converts the result with convertObjectToList. Errors are logged with a
 * version-range label and give false or an empty list.
 */
package fragment.finder

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.diagnostics.ErrorCode
import app.logging.Logger
import app.util.convertObjectToList

/** Finds fragments defined directly on an activity and its fragment manager. */
internal class LegacyActivityFragmentFinder(
    private val logger: Logger
) : FragmentFinder<FragmentActivity, Fragment> {

    @SuppressLint("DiscouragedPrivateApi")
    override fun isAvailable(): Boolean {
        return try {
            val versionLabel = "Version 1.0.0 to 1.1.0"

            val hasFragmentsMethod = try {
                // Only the declaration is checked here; the method is not made accessible or
                // invoked until findFragments runs.
                Class.forName("androidx.fragment.app.s").getDeclaredMethod("getActiveFragments")
                true
            } catch (ex: ClassNotFoundException) {
                logger.d(ErrorCode.FRAGMENT_DETECTION_CLASS_NOT_FOUND, ex, versionLabel)
                false
            } catch (ex: NoSuchMethodException) {
                logger.d(ErrorCode.FRAGMENT_DETECTION_METHOD_NOT_FOUND, ex, versionLabel)
                false
            }

            val hasSupportFragmentManager = try {
                val getterMethod =
                    FragmentActivity::class.java.getDeclaredMethod("getSupportFragmentManager")
                getterMethod.returnType.name == "androidx.fragment.app.FragmentManager"
            } catch (ex: NoSuchMethodException) {
                logger.d(ErrorCode.FRAGMENT_DETECTION_METHOD_NOT_FOUND, ex, versionLabel)
                false
            }

            return hasFragmentsMethod && hasSupportFragmentManager
        } catch (ex: Exception) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_ERROR, ex, "Version 1.0.0 to 1.1.0")
            false
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun findFragments(fragment: FragmentActivity?): List<Fragment> {
        return try {
            fragment?.let {
                val getActiveFragmentsMethod = Class.forName("androidx.fragment.app.s")
                    .getDeclaredMethod("getActiveFragments").apply { isAccessible = true }

                // invoke uses the supportFragmentManager object as receiver, so it must be an
                // instance of the androidx.fragment.app.s class, or invoke throws and the catch
                // below returns an empty list.
                convertObjectToList<Fragment>(
                    getActiveFragmentsMethod.invoke(it.supportFragmentManager)
                )
            } ?: emptyList()
        } catch (ex: Exception) {
            logger.d(ErrorCode.FRAGMENT_FIND_ERROR, ex, "Version 1.0.0 to 1.1.0")
            emptyList()
        }
    }
}
