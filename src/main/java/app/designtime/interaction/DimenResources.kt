package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Dimensions of the design-time screens.
 */
object DimenResources {
    val screenSideMargin = R.dimen.mxo_login_screen_side_margin
    val logoTopMargin = R.dimen.mxo_login_logo_top_margin
    val usernameTopMargin = R.dimen.mxo_login_username_top_margin
    val passwordTopMargin = R.dimen.mxo_login_password_top_margin
    val toggleTopMargin = R.dimen.mxo_login_toggle_top_margin
    val submitTopMargin = R.dimen.mxo_login_submit_top_margin
    val CHIP_WIDTH = R.dimen.mxo_chip_width
    val CHIP_HEIGHT = R.dimen.mxo_chip_height
    val ICON_TEXT_SIZE = R.dimen.mxo_chip_icon_text_size
    val FLASK_ICON_TEXT_SIZE = R.dimen.mxo_chip_flask_icon_text_size
    val ROCKET_ICON_TEXT_SIZE = R.dimen.mxo_chip_rocket_icon_text_size
    val CLOUD_ICON_TEXT_SIZE = R.dimen.mxo_chip_cloud_icon_text_size
    val PADDING_LEFT = R.dimen.mxo_chip_padding_left
    val PADDING_RIGHT = R.dimen.mxo_chip_padding_right
    val PADDING_TOP = R.dimen.mxo_chip_padding_top
    val PADDING_BOTTOM = R.dimen.mxo_chip_padding_bottom
}
