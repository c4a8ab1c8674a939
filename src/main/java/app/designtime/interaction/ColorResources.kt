package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Colours of the poker chip, one background and text colour per mode group.
 */
object ColorResources {
    val DESIGN_TIME_ON_BG = R.color.mxo_chip_design_time_on_bg
    val DESIGN_TIME_ON_TEXT = R.color.mxo_chip_design_time_on_text
    val OFF_BG = R.color.mxo_chip_off_bg
    val OFF_TEXT = R.color.mxo_chip_off_text
    val PREVIEW_BG = R.color.mxo_chip_preview_bg
    val PREVIEW_TEXT = R.color.mxo_chip_preview_text
}
