package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * View ids of the design-time views.
 */
object IdResources {
    val POKERCHIP_VIEW_ID = R.id.mxo_pokerchip_view
    val CAPTURE_MODE_PROPOSITION_LIST = R.id.mxo_mode_propositions
    val CAPTURE_MODE_ATTRIBUTE_LIST = R.id.mxo_mode_attributes
    val buttonsSectionTitle = R.id.mxo_section_buttons_title
    val buttonsSectionMessage = R.id.mxo_section_buttons_message
    val buttonsSectionButton = R.id.mxo_section_buttons_button
    val formSectionEditText = R.id.mxo_section_form_edit
    val formSectionPrimarySwitch = R.id.mxo_section_form_primary_switch
    val formSectionSecondarySwitch = R.id.mxo_section_form_secondary_switch
    val formSectionPrimaryButton = R.id.mxo_section_form_primary_button
    val formSectionSecondaryButton = R.id.mxo_section_form_secondary_button
    val inputSectionEditText = R.id.mxo_section_input_edit
    val inputSectionButton = R.id.mxo_section_input_button
    val inputSectionSwitch = R.id.mxo_section_input_switch
    val listSectionText = R.id.mxo_section_list_text
    val listSectionRecycler = R.id.mxo_section_list_recycler
    val progressSectionProgressBar = R.id.mxo_section_progress_bar
    val progressSectionFragmentContainer = R.id.mxo_section_progress_container
    val progressSectionSecondary = R.id.mxo_section_progress_secondary
    val progressSectionTertiary = R.id.mxo_section_progress_tertiary
    val recyclerSectionList = R.id.mxo_section_recycler_list
    val switchSectionToggle = R.id.mxo_section_switch_toggle
    val switchSectionPrimaryButton = R.id.mxo_section_switch_primary_button
    val switchSectionSecondaryButton = R.id.mxo_section_switch_secondary_button
    val thunderheadSectionRecycler = R.id.mxo_section_thunderhead_recycler
    val thunderheadSectionButton = R.id.mxo_section_thunderhead_button
    val thunderheadSectionCaption = R.id.mxo_section_thunderhead_caption
    val thunderheadSectionRow = R.id.mxo_section_thunderhead_row
}
