/*
 * Wraps an app name string in a serializable inline value class with a fixed serial name.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e8.b")
@JvmInline
public value class AppName(public val value: String)
