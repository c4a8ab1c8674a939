package app.resources

import eu.fennonex.hvbapptan.R

/**
 * View ids of the details section.
 */
object ViewResources {
    val detailsTitle: Int = R.id.mxo_section_details_title
    val detailsSubtitle: Int = R.id.mxo_section_details_subtitle
    val detailsLabel: Int = R.id.mxo_section_details_label
    val detailsInput: Int = R.id.mxo_section_details_input
    val detailsButton: Int = R.id.mxo_section_details_button
}
