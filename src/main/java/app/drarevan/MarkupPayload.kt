package app.drarevan

import kotlinx.serialization.Serializable

/**
 * The markup of an optimization action as sent: the JSON text that createMarkup parses.
 */
@Serializable
@JvmInline
value class MarkupPayload(val value: String)
