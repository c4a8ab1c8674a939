package supportfragments

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.logging2.Logger2
import fragment.finder.ActivityFragmentFinder
import fragment.finder.ChildFragmentFinder
import fragment.finder.LegacyActivityFragmentFinder
import fragment.finder.LegacyChildFragmentFinder
import fragments.FragmentLocator

/**
 * Finds the AndroidX fragments of an activity and their child fragments, through the finders that the
 * fragment library in use supports (the current one, else the older one); none for another activity.
 */
class FragmentLocatorAndroidX(private val logger: Logger2) : FragmentLocator<Fragment> {

    private val activityFinder by lazy {
        listOf(ActivityFragmentFinder(logger), LegacyActivityFragmentFinder(logger)).firstOrNull { it.isAvailable() }
    }

    private val childFinder by lazy {
        listOf(ChildFragmentFinder(logger), LegacyChildFragmentFinder(logger)).firstOrNull { it.isAvailable() }
    }

    override fun locate(activity: Activity): List<Fragment> =
        (activity as? FragmentActivity)?.let { activityFinder?.findFragments(it) }.orEmpty()
            .flatMap { childFinder?.findFragments(it) ?: listOf(it) }
            .distinct()
}
