/*
 * Serializable two-value enum, encoded under the serial name c8.d.
 */
package capture.activity

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("c8.d")
enum class CaptureTrigger {
    ON_LOAD,
    ON_CLICK
}
