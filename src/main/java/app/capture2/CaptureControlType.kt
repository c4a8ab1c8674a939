/*
 * Control kinds for capture points; toControlType parses strings by exact name.
 */
package app.capture2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("d8.j")
enum class CaptureControlType {
    TEXT_FIELD,
    CHECKBOX_RADIO,
    DISPLAY_ELEM,
    DROP_DOWN
}
