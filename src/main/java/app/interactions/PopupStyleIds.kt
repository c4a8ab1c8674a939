package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Themes, text appearances and window animations of the design-time popups (the preview panel).
 */
object PopupStyleIds {
    @JvmField
    val preview_panel_theme: Int = R.style.MxoPreviewPanelTheme
    @JvmField
    val label_text: Int = R.style.MxoPreviewLabelText
    @JvmField
    val caption_text: Int = R.style.MxoPreviewCaptionText
    @JvmField
    val exit_preview_text: Int = R.style.MxoPreviewExitText
    @JvmField
    val preview_panel_animation: Int = R.style.MxoPreviewPanelAnimation
    @JvmField
    val preview_overlay_animation: Int = R.style.MxoPreviewOverlayAnimation
    @JvmField
    val popoverTheme: Int = R.style.MxoPopoverTheme
    @JvmField
    val animAboveLeft: Int = R.style.MxoPopoverAnimAboveLeft
    @JvmField
    val animAboveRight: Int = R.style.MxoPopoverAnimAboveRight
    @JvmField
    val animAboveCenter: Int = R.style.MxoPopoverAnimAboveCenter
    @JvmField
    val animBelowLeft: Int = R.style.MxoPopoverAnimBelowLeft
    @JvmField
    val animBelowRight: Int = R.style.MxoPopoverAnimBelowRight
    @JvmField
    val animBelowCenter: Int = R.style.MxoPopoverAnimBelowCenter
}
