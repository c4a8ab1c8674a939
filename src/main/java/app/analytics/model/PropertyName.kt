/*
 * Wraps a property name string in an inline class serialized as the bare string.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property name
 */
@Serializable
@SerialName("r8.l0")
@JvmInline
public value class PropertyName(public val value: String) {
    override fun toString(): String = "PropertyNameObject(value=$value)"
}
