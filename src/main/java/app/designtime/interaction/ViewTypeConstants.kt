package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Layouts of the design-time list items; adapters use them as view types and inflate them.
 */
object ViewTypeConstants {
    val activityTypeItem: Int = R.layout.mxo_activity_type_item
    val propositionItem: Int = R.layout.mxo_proposition_item
    val ATTRIBUTE_ITEM: Int = R.layout.mxo_activity_type_item
}
