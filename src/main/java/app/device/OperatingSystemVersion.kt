/*
 * Inline wrapper around an operating system version string, serialized under a short serial name.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e8.v")
@JvmInline
value class OperatingSystemVersion(val value: String)
