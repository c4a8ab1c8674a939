/*
 * Device categories; detectDeviceType picks only TABLET or SMARTPHONE, and falls back to
 * SMARTPHONE on any exception.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e8.q")
enum class DeviceType {
    GAME_CONSOLE,
    PDA,
    PERSONAL_COMPUTER,
    SMART_TV,
    SMARTPHONE,
    TABLET,
    WEARABLE,
    OTHER,
}
