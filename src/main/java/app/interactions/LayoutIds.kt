package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Layouts of the design-time popover and its rows.
 */
object LayoutIds {
    @JvmField
    val popover: Int = R.layout.mxo_popover
    @JvmField
    val attributeItem: Int = R.layout.mxo_popover_attribute_item
    @JvmField
    val attributeEmptyItem: Int = R.layout.mxo_popover_attribute_empty_item
    @JvmField
    val regionItem: Int = R.layout.mxo_popover_region_item
    @JvmField
    val regionEmptyItem: Int = R.layout.mxo_popover_region_empty_item
    @JvmField
    val actionRow: Int = R.layout.mxo_popover_action_row
    @JvmField
    val loadItem: Int = R.layout.mxo_popover_load_item
    @JvmField
    val actionsHeader: Int = R.layout.mxo_popover_actions_header
    @JvmField
    val actionItem: Int = R.layout.mxo_popover_action_item
}
