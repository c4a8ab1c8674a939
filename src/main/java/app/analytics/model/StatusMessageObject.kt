package app.analytics.model

import kotlinx.serialization.Serializable

/**
 * Serialized as the bare string; the private value hides the text from callers.
 */
@Serializable
@JvmInline
value class StatusMessageObject(private val value: String)
