package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Colours of the design-time popups (the preview panel).
 */
object ColorIds {
    @JvmField
    val preview_status_bar_color: Int = R.color.mxo_preview_status_bar
}
