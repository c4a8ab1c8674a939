package platformfragments

import android.app.Activity
import android.app.Fragment
import app.diagnostics.ErrorCode
import app.logging2.Logger2
import fragments.FragmentLocator

/**
 * Finds the platform fragments of an activity and their child fragments, each after its children.
 */
@Suppress("DEPRECATION")
class FragmentLocatorPlatform(private val logger: Logger2) : FragmentLocator<Fragment> {

    override fun locate(activity: Activity): List<Fragment> = try {
        collect(activity.fragmentManager.fragments)
    } catch (e: Exception) {
        logger.d(ErrorCode.FRAGMENT_FIND_ERROR, e, "platform")
        emptyList()
    }

    private fun collect(fragments: List<Fragment>): List<Fragment> =
        fragments.flatMap { collect(it.childFragmentManager.fragments) + it }
}
