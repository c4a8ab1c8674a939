/*
 * Wraps a property value string that serializes as the bare string, unreadable outside.
 */
package app.analytics.model

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class PropertyValueObject(private val value: String)
