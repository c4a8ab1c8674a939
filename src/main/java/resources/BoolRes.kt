package resources

import eu.fennonex.hvbapptan.R

/** Boolean resources the SDK reads. */
object BoolRes {
    /** True on large screens (res/values-sw600dp). */
    val isTablet: Int = R.bool.isTablet
}
