package app.designtime.interaction

import eu.fennonex.hvbapptan.R

/**
 * View ids of the design-time views.
 */
object IdResources {
    val POKERCHIP_VIEW_ID = R.id.mxo_pokerchip_view
    val CAPTURE_MODE_PROPOSITION_LIST = R.id.mxo_mode_propositions
    val CAPTURE_MODE_ATTRIBUTE_LIST = R.id.mxo_mode_attributes
}
