package app.resources

import eu.fennonex.hvbapptan.R

/**
 * Views that the design-time components look up.
 */
object ViewIds {
    /** The preview panel's and its overlay's views. */
    val preview_panel_attribute_text_view: Int = R.id.preview_panel_attribute_text_view
    val preview_panel_btn_exit: Int = R.id.preview_panel_btn_exit
    val preview_panel_btn_group: Int = R.id.preview_panel_btn_group
    val preview_panel_btn_launchpad: Int = R.id.preview_panel_btn_launchpad
    val preview_panel_btn_launchpad_divider: Int = R.id.preview_panel_btn_launchpad_divider
    val preview_panel_btn_live: Int = R.id.preview_panel_btn_live
    val preview_panel_btn_works: Int = R.id.preview_panel_btn_works
    val preview_panel_campaign_text_view: Int = R.id.preview_panel_campaign_text_view
    val preview_panel_close_btn: Int = R.id.preview_panel_close_btn
    val preview_panel_overlay_details: Int = R.id.preview_panel_overlay_details
    val preview_panel_overlay_tid_text_view: Int = R.id.preview_panel_overlay_tid_text_view
    val preview_panel_tag_text_view: Int = R.id.preview_panel_tag_text_view
    /** Where the navigation component shows the current screen's fragment. */
    val containerId: Int = R.id.mxo_navigation_container
}
