package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Texts of the design-time screens.
 */
object CaptureStrings {
    val shareLogFilesTitle: Int = R.string.mxo_share_log_files_title
    val sdkConfigTitle: Int = R.string.mxo_sdk_config_title
    val BRAND_ICON: Int = R.string.mxo_chip_brand_icon
    val FLASK_ICON: Int = R.string.mxo_chip_flask_icon
    val ROCKET_ICON: Int = R.string.mxo_chip_rocket_icon
    val CLOUD_ICON: Int = R.string.mxo_chip_cloud_icon
}
