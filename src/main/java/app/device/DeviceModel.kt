/*
 * Holds Build.MODEL as a plain string, which collectDeviceInfo sets empty when null.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("e8.p")
value class DeviceModel(val value: String)
