package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Texts of the design-time screens.
 */
object CaptureStrings {
    val shareLogFilesTitle: Int = R.string.mxo_share_log_files_title
    val sdkConfigTitle: Int = R.string.mxo_sdk_config_title
}
