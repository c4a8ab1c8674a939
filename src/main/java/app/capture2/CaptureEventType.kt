/*
 * toEventType maps triggers here by name, defaulting to ONCLICK.
 */
package app.capture2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Trigger/phase for capture.
 */
@Serializable
@SerialName("d8.k")
enum class CaptureEventType {
    LOAD,
    ONCLICK,
    PARAMETER
}
