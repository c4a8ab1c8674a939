package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a message missing any of them still decodes; keep the serial name
 * stable.
 */
@Serializable
@SerialName("r8.d0")
class ClientInfo(
    val customerKey: CustomerKey? = null,
    val customerKeyName: CustomerKeyName? = null,
    val device: DeviceObject? = null,
    val properties: List<PropertyObject> = emptyList(),
    val uri: InteractionObject? = null,
) : SealedMessage()
