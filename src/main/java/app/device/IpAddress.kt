/*
 * A no-argument instance holds "detect"; collectDeviceInfo leaves the address null when skipIp is
 * true.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("e8.s")
value class IpAddress(val value: String = "detect")
