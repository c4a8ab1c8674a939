/*
 * Pairs a property name with its value, and both default to null, so either may be missing when
 * decoded.
 */
package app.analytics.model

import kotlinx.serialization.Serializable

@Serializable
data class PropertyObject(
    val name: PropertyName? = null,
    val value: PropertyValueObject? = null,
)
