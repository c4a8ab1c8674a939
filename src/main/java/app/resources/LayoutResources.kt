package app.resources

import eu.fennonex.hvbapptan.R

/**
 * Layouts of the details and text sections.
 */
object LayoutResources {
    val detailsSection: Int = R.layout.mxo_section_details
    val textSection: Int = R.layout.mxo_section_text
}
