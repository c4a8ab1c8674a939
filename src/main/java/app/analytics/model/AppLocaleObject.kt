/*
 * Wraps a locale string in an inline value class that serializes as the bare string and prints
 * with a label.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("r8.b")
public value class AppLocaleObject constructor(public val `value`: String) {

  override fun toString(): String = "AppLocaleObject(value=$value)"
}
