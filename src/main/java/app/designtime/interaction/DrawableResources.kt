package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Drawables of the poker chip.
 */
object DrawableResources {
    val CHIP_BACKGROUND = R.drawable.mxo_chip_background
}
