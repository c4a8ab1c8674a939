/*
 * Wraps a status code Int that serializes as the bare number and defaults to 0.
 */
package app.analytics.model

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class StatusCodeObject(private val value: Int = 0)
