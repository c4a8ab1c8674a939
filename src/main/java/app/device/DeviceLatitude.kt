/*
 * Wraps a latitude Float that serializes as the bare number.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("e8.m")
value class DeviceLatitude(val value: Float)
