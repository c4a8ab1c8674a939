package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Flags of the poker chip layout.
 */
object BoolResources {
    val TEXT_CENTERED = R.bool.mxo_chip_text_centered
}
