/*
 * Wraps a model string that serializes as the bare string and is private, so unreadable outside.
 */
package app.analytics.model

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class DeviceModelObject(private val value: String)
