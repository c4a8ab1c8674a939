package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field is optional: missing fields decode to null, and properties to an empty list.
 */
@Serializable
@SerialName("r8.c0")
class AnalyticsEvent(
    val timestamp: TimestampObject? = null,
    override val customerKey: CustomerKeyObject? = null,
    override val customerKeyName: CustomerKeyNameObject? = null,
    override val device: DeviceObject? = null,
    override val properties: List<PropertyObject> = listOf(),
    override val uri: UriObject? = null

) : SealedMessage()
