/*
 * Wraps an application version string so it can't be passed where another string-typed value is
 * expected.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.d")
@JvmInline
value class AppVersion(
    val value: String
) {
    override fun toString(): String = "AppVersionObject(value=$value)"
}
