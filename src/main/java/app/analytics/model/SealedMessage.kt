/*
 * Sealed base for messages: subtypes supply an optional customer key, key name, device and uri,
 * and a required property list.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serialized polymorphically over its subtypes AnalyticsEvent and ClientInfo.
@Serializable
@SerialName("r8.u")
sealed class SealedMessage {
    abstract val customerKey: CustomerKey?
    abstract val customerKeyName: CustomerKeyName?
    abstract val device: DeviceObject?
    abstract val properties: List<PropertyObject>
    abstract val uri: InteractionObject?
}
