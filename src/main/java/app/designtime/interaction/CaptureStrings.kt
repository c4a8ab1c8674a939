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
    val searchHint: Int = R.string.mxo_search_hint
    val loading: Int = R.string.mxo_loading
    val noActivities: Int = R.string.mxo_no_activities
    val ACTIVITY_TYPE_SUBMIT_LABEL: Int = R.string.mxo_activity_type_submit
    val lanmeDexTitle: Int = R.string.mxo_propositions_title
    val MESSAGE_SEARCH_ACTION_RUN: Int = R.string.mxo_propositions_search_hint
    val SEARCH_ATTRIBUTES: Int = R.string.mxo_attributes_search_hint
    val evriZoSearchHint: Int = R.string.mxo_attributes_search_hint
    val CUSTOMER_ATTRIBUTE_OVERRIDE: Int = R.string.mxo_customer_attribute_override
    val ATTRIBUTE_NO_ITEMS: Int = R.string.mxo_no_attributes
    val evriZoEmpty: Int = R.string.mxo_no_attributes
    val PROPOSITION_NO_ITEMS: Int = R.string.mxo_no_propositions
    val LOADING: Int = R.string.mxo_loading
    val submit: Int = R.string.mxo_submit
    val SUBMIT: Int = R.string.mxo_submit
    val drameVanScopeTitle: Int = R.string.mxo_customer_attribute_create_title
    val titleId: Int = R.string.mxo_customer_attribute_create
    val icon: Int = R.string.mxo_capture_activity_title
    val menuLabel: Int = R.string.mxo_submit
    val ACTIVITY_TITLE: Int = R.string.mxo_capture_activity_title
    val ACTIVITY_HEADER: Int = R.string.mxo_capture_activity_header
    val ACTIVITY_MESSAGE: Int = R.string.mxo_capture_activity_message
    val ACTIVITY_VALUE_SET: Int = R.string.mxo_capture_activity_value_set
    val ACTIVITY_VALUE_UNSET: Int = R.string.mxo_capture_activity_value_unset
    val ATTRIBUTE_TITLE: Int = R.string.mxo_capture_attribute_title
    val ATTRIBUTE_HEADER: Int = R.string.mxo_capture_attribute_header
    val ATTRIBUTE_NAME: Int = R.string.mxo_capture_attribute_name
}
