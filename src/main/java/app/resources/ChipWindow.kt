package app.resources

import app.designtime.interaction.CaptureStyles

/** The text appearances of a list row's two lines: the primary label and the dependent one. */
object ChipWindow {
    val primaryResId: Int = CaptureStyles.PRIMARY_STYLE
    val secondaryResId: Int = CaptureStyles.SECONDARY_STYLE
}
