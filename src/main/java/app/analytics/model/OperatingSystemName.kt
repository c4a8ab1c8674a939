/*
 * Wraps an operating system name string, which @JvmInline lets the compiler represent as the bare
 * String where possible.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.e0")
@JvmInline
value class OperatingSystemName(
    val value: String
) {
    override fun toString(): String = "OperatingSystemNameObject(value=$value)"
}
