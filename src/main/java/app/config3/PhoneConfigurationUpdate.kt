/*
 * Actions the phone configuration reducer handles, each replacing one field of the state.
 */
package app.config3

import app.layout.LayoutConfig

sealed class PhoneConfigurationUpdate {

    data class PhoneConfigurationUpdateOrientation(val orientation: Orientation) : PhoneConfigurationUpdate()
    data class PhoneConfigurationUpdateDimensions(val dimensions: LayoutConfig?) : PhoneConfigurationUpdate()
}
