/*
 * Capture delay wrapper, defaulting to 0, as toDelayValue also does.
 */
package app.capture2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("d8.g")
value class CaptureDelay(val value: Int = 0)
