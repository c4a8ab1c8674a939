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
}
