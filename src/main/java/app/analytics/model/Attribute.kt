/*
 * Wraps an attribute string in a serializable value class with a labelled toString.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.e")
@JvmInline
value class Attribute
(
    val value: String
) {
    override fun toString(): String = "AttributeObject(value=$value)"
}
