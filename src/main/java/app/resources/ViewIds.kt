package app.resources

import eu.fennonex.hvbapptan.R

/**
 * Views that the design-time components look up.
 */
object ViewIds {
    /** Where the navigation component shows the current screen's fragment. */
    val containerId: Int = R.id.mxo_navigation_container

    /** The radio button of a list row, and the icon beside it. */
    val radioButton: Int = R.id.mxo_list_item_button
    val iconView: Int = R.id.mxo_list_item_icon
}
