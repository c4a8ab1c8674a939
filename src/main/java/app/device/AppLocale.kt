/*
 * Wraps a locale string in a serializable inline value class with a fixed serial name.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e8.a")
@JvmInline
public value class AppLocale(public val value: String)
