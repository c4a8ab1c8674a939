/*
 * SealedMessage subtype carrying optional customer, device, property and interaction data, where
 * ClientInfo() yields null fields and an empty property list.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.d0")
class ClientInfo(
    override val customerKey: CustomerKey? = null,
    override val customerKeyName: CustomerKeyName? = null,
    override val device: DeviceObject? = null,
    override val properties: List<PropertyObject> = emptyList(),
    override val uri: InteractionObject? = null,
) : SealedMessage()
