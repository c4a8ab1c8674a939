/*
 * Wraps an operating system version string in a serializable value class with a labelled toString.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.f0")
@JvmInline
value class OperatingSystemVersion(
    val value: String
) {
    override fun toString(): String = "OperatingSystemVersionObject(value=$value)"
}
