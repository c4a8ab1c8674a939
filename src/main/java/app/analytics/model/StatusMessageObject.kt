package app.analytics.model

import kotlinx.serialization.Serializable

/**
 * Serialized as the bare string.
 */
@Serializable
@JvmInline
value class StatusMessageObject(val value: String)
