package interaction

import eu.fennonex.hvbapptan.R

/**
 * Transitions of the design-time activity: it slides in and out while the screen below holds.
 */
object AnimRes {
    val enter: Int = R.anim.mxo_enter
    val exit: Int = R.anim.mxo_exit
    val hold: Int = R.anim.mxo_hold
}
