package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Serialized polymorphically over its subtypes AnalyticsEvent and ClientInfo.
@Serializable
@SerialName("r8.u")
sealed class SealedMessage
