/*
 * Wraps a longitude Float that serializes as the bare number, like DeviceLatitude.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("e8.n")
value class DeviceLongitude(val value: Float)
