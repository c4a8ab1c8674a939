/*
 * Wraps an application name string in a serializable value class whose toString labels the value.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.c")
@JvmInline
value class AppName(
    val value: String
) {
    override fun toString(): String = "AppNameObject(value=$value)"
}
