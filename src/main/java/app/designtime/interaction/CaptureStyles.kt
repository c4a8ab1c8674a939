package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Themes of the design-time screens.
 */
object CaptureStyles {
    val defaultTheme: Int = R.style.MxoDesignTimeTheme
    val dialogTheme: Int = R.style.MxoDesignTimeTheme_Dialog
    val designTimeDialogTheme: Int = R.style.MxoDesignTimeDialogTheme
    val PRIMARY_STYLE: Int = R.style.MxoCapturePrimaryText
    val SECONDARY_STYLE: Int = R.style.MxoCaptureSecondaryText
}
