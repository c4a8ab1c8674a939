/*
 * Wraps a Float latitude in an inline class that serializes as the bare number.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.l")
@JvmInline
public value class DeviceLatitude(public val value: Float) {
    override fun toString(): String = "DeviceLatitudeObject(value=$value)"
}
