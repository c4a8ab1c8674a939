/*
 * Serializable analytics message carrying an optional timestamp, customer key, key name, device
 * and interaction, plus a property list that defaults to empty; it fills in SealedMessage's
 * abstract members.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.c0")
class AnalyticsEvent(
    val timestamp: TimeStampObject? = null,
    override val customerKey: CustomerKey? = null,
    override val customerKeyName: CustomerKeyName? = null,
    override val device: DeviceObject? = null,
    override val properties: List<PropertyObject> = listOf(),
    override val uri: InteractionObject? = null

) : SealedMessage()
