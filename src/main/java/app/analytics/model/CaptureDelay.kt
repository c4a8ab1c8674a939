/*
 * Holds a capture delay as an Int, so CaptureDelay() carries 0.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.f")
@JvmInline
value class CaptureDelay(
    val value: Int = 0,
) {
    override fun toString(): String = "CaptureDelayObject(value=$value)"
}
