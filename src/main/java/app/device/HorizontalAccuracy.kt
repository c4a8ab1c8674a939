/*
 * Wraps a horizontal accuracy Float that serializes as the bare number.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("e8.r")
value class HorizontalAccuracy(val value: Float)
