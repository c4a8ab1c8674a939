/*
 * Operating system names; collectDeviceInfo always reports ANDROID and sets none of the others.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e8.u")
enum class OperatingSystem {
    ANDROID,
    WINDOWS,
    IOS,
    OSX,
    LINUX,
    OTHER,
}
