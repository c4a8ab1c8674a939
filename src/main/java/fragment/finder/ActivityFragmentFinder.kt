/*
 * Checks whether the fragment manager offers a getActiveFragments method and the activity's
 * getSupportFragmentManager returns that manager type. If both hold, reads an activity's active
 * fragments by calling that method through reflection. isAvailable only checks that the members
 * exist; findFragments looks the method up again, makes it accessible and turns its result into a
 * list with convertObjectToList. Failures are logged with a label and give false or an empty list
 * instead of throwing.
 */
package fragment.finder

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.diagnostics.ErrorCode
import app.logging.Logger
import app.util.convertObjectToList

/** Finds fragments defined directly on an activity and its [FragmentManager]. */
internal class ActivityFragmentFinder(
    private val logger: Logger
) : FragmentFinder<FragmentActivity, Fragment> {

    @SuppressLint("DiscouragedPrivateApi")
    override fun isAvailable(): Boolean {
        return try {
            val versionLabel = "Version 1.2.0"

            val hasFragmentsMethod = try {
                FragmentManager::class.java.getDeclaredMethod("getActiveFragments")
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
                // Compares class names rather than Class objects, so the check passes only when
                // the getter's declared return type is named like FragmentManager.
                getterMethod.returnType.name == FragmentManager::class.java.name
            } catch (ex: NoSuchMethodException) {
                logger.d(ErrorCode.FRAGMENT_DETECTION_METHOD_NOT_FOUND, ex, versionLabel)
                false
            }

            // Both checks run even when the first fails, so each missing member gets its own log
            // entry.
            return hasFragmentsMethod && hasSupportFragmentManager
        } catch (ex: Exception) {
            logger.d(ErrorCode.FRAGMENT_DETECTION_ERROR, ex, "Version 1.2.0")
            false
        }
    }

    @SuppressLint("DiscouragedPrivateApi")
    override fun findFragments(fragment: FragmentActivity?): List<Fragment> {
        return try {
            // A null activity makes let return null, and orEmpty at the end turns that into an
            // empty list.
            fragment?.let {
                val getActiveFragmentsMethod = FragmentManager::class.java.getDeclaredMethod(
                    "getActiveFragments"
                ).apply { isAccessible = true }

                convertObjectToList<Fragment>(
                    getActiveFragmentsMethod.invoke(it.supportFragmentManager)
                )
            }
        } catch (ex: Exception) {
            logger.d(ErrorCode.FRAGMENT_FIND_ERROR, ex, "Version 1.2.0")
            emptyList()
        }.orEmpty()
    }
}
