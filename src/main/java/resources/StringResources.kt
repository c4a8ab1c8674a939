package resources

import eu.fennonex.hvbapptan.R

/**
 * Texts of the design-time screens' menu items.
 */
object StringResources {
    val sdkConfigMenuItemTitle: Int = R.string.mxo_sdk_config_update
    val evriZoListTitle: Int = R.string.mxo_customer_attributes_title
}
