/*
 * Holds one name/value pair, the serialized form of a single property.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
internal data class Property(
    val name: String,
    val value: String
)
