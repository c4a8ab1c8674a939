package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Texts of the design-time overlays (the preview panel).
 */
object StringIds {
    @JvmField
    val th_tap_to_preview: Int = R.string.th_tap_to_preview
    @JvmField
    val th_in_the_works: Int = R.string.th_in_the_works
    @JvmField
    val th_launchpad: Int = R.string.th_launchpad
    @JvmField
    val th_launchpad_details: Int = R.string.th_launchpad_details
    @JvmField
    val th_launchpad_unavailable: Int = R.string.th_launchpad_unavailable
    @JvmField
    val th_live: Int = R.string.th_live
    @JvmField
    val th_live_details: Int = R.string.th_live_details
    @JvmField
    val th_live_unavailable: Int = R.string.th_live_unavailable
    @JvmField
    val th_exit_preview: Int = R.string.th_exit_preview
    @JvmField
    val th_sdk_settings_label: Int = R.string.th_sdk_settings_label
    @JvmField
    val th_logging_enabled: Int = R.string.th_logging_enabled
    @JvmField
    val th_logging_disabled: Int = R.string.th_logging_disabled
    @JvmField
    val attributeLabel: Int = R.string.mxo_popover_attribute_label
    @JvmField
    val defaultRegionStatus: Int = R.string.mxo_popover_default_region_status
    @JvmField
    val defaultActionDescription: Int = R.string.mxo_popover_default_action_description
}
