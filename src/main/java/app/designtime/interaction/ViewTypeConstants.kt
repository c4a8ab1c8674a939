package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * Layouts of the design-time list items; adapters use them as view types and inflate them.
 */
object ViewTypeConstants {
    val activityTypeItem: Int = R.layout.mxo_activity_type_item
    val propositionItem: Int = R.layout.mxo_proposition_item
    val ATTRIBUTE_ITEM: Int = R.layout.mxo_activity_type_item
    val buttonsSection: Int = R.layout.mxo_section_buttons
    val formSection: Int = R.layout.mxo_section_form
    val inputSection: Int = R.layout.mxo_section_input
    val listSection: Int = R.layout.mxo_section_list
    val progressSection: Int = R.layout.mxo_section_progress
    val recyclerSection: Int = R.layout.mxo_section_recycler
    val switchSection: Int = R.layout.mxo_section_switch
    val thunderheadSection: Int = R.layout.mxo_section_thunderhead
}
