/*
 * Models the events around sending an interaction, from requests carrying an interaction with
 * properties or a response code to the result that pairs the sent customer data with the brand's
 * reply.
 */
package app.interaction.exchange

import com.zalbetia.mxo.internal.runtime.Properties

sealed class InteractionSendEvent {
    data class InteractionSend(
        val interaction: Interaction,
        val properties: Properties? = null
    ) : InteractionSendEvent()

    data class InteractionSendProperties(
        val interaction: Interaction,
        val properties: Properties
    ) : InteractionSendEvent()

    data class InteractionSendResponseCode(
        val interaction: Interaction,
        val code: String?
    ) : InteractionSendEvent()

    /**
     * isAutomatic defaults to true, so a result built without it counts as automatic.
     */
    data class InteractionSendResult(
        val customerInteractionData: CustomerInteractionData,
        val brandInteractionData: BrandInteractionData,
        val isAutomatic: Boolean = true
    ) : InteractionSendEvent()
}
