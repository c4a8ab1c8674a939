package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Dimensions of the design-time popups (the preview panel).
 */
object DimenIds {
    @JvmField
    val caption_text_size: Int = R.dimen.mxo_preview_caption_text_size
    @JvmField
    val popoverWidth: Int = R.dimen.mxo_popover_width
}
