/*
 * Wraps a version string in a serializable inline value class with a fixed serial name.
 */
package app.device

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e8.c")
@JvmInline
public value class AppVersion(public val value: String)
