/*
 * Inline value class over one string; its toString labels it TypeNameObject.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.v0")
@JvmInline
value class TypeName(val value: String) {
    override fun toString(): String = "TypeNameObject(value=$value)"
}
