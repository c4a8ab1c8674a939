/*
 * Sealed serializable base where every subtype supplies a status code and an optional status
 * message.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.a")
sealed class EventBase {
    abstract val statusMessage: StatusMessageObject?
    abstract val statusCode: StatusCodeObject
}
