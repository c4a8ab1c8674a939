package app.analytics.model

import kotlinx.serialization.Serializable

/**
 * When a capture directive captures; the names are those of app.capture2.CaptureEventType.
 */
@Serializable
enum class CaptureTrigger {
    LOAD,
    ONCLICK,
    PARAMETER,
}
