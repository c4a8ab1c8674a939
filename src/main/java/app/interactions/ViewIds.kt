package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Resource ids of the legacy tracking's views and tags.
 */
object ViewIds {
    /** The tag key under which each tracked view keeps its tracking state. */
    @JvmField
    val viewMetaTag: Int = R.id.mxo_view_meta_tag

    /** The mini notification's banner and its icon. */
    @JvmField
    val MINI_NOTIFICATION: Int = R.id.mxo_mini_notification

    @JvmField
    val MINI_NOTIFICATION_ICON: Int = R.id.mxo_mini_notification_icon

    /** The full-screen notification's overlay and its image. */
    @JvmField
    val FULL_SCREEN_NOTIFICATION: Int = R.id.mxo_full_screen_notification

    @JvmField
    val FULL_SCREEN_NOTIFICATION_IMAGE: Int = R.id.mxo_full_screen_notification_image

    /** The design-time popover's views. */
    @JvmField
    val actionContainer: Int = R.id.mxo_popover_action_container
    @JvmField
    val actionDescription: Int = R.id.mxo_popover_action_description
    @JvmField
    val actionName: Int = R.id.mxo_popover_action_name
    @JvmField
    val actionsButton: Int = R.id.mxo_popover_actions_button
    @JvmField
    val arrowDown: Int = R.id.mxo_popover_arrow_down
    @JvmField
    val arrowUp: Int = R.id.mxo_popover_arrow_up
    @JvmField
    val attributeName: Int = R.id.mxo_popover_attribute_name
    @JvmField
    val attributeValue: Int = R.id.mxo_popover_attribute_value
    @JvmField
    val editNameButton: Int = R.id.mxo_popover_edit_name_button
    @JvmField
    val elementTab: Int = R.id.mxo_popover_element_tab
    @JvmField
    val groupTab: Int = R.id.mxo_popover_group_tab
    @JvmField
    val header: Int = R.id.mxo_popover_header
    @JvmField
    val itemContainer: Int = R.id.mxo_popover_item_container
    @JvmField
    val regionDetail: Int = R.id.mxo_popover_region_detail
    @JvmField
    val regionHeader: Int = R.id.mxo_popover_region_header
    @JvmField
    val regionName: Int = R.id.mxo_popover_region_name
    @JvmField
    val regionStatus: Int = R.id.mxo_popover_region_status
    @JvmField
    val regionTab: Int = R.id.mxo_popover_region_tab
    @JvmField
    val regionToggle: Int = R.id.mxo_popover_region_toggle
    @JvmField
    val regionsButton: Int = R.id.mxo_popover_regions_button
    @JvmField
    val tabGroup: Int = R.id.mxo_popover_tab_group
    @JvmField
    val titleText: Int = R.id.mxo_popover_title_text
}
