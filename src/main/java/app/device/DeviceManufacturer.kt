/*
 * Holds Build.MANUFACTURER, which collectDeviceInfo turns into an empty string when null.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("e8.o")
value class DeviceManufacturer(val value: String)
