package app.capture2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Source of the value to capture.
 */
@Serializable
@SerialName("d8.l")
enum class CaptureValueSource {
    /**
     * Names must match ParameterLocation constants, or mapping throws IllegalArgumentException.
     */
    ATTRIBUTE,
    TEXT,
    VALUE,
    COOKIE
}
