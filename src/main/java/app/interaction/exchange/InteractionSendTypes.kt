package app.interaction.exchange

import com.zalbetia.mxo.internal.runtime.Properties

/**
 * A closed set of send payloads. InteractionSend allows null properties, while
 * InteractionSendProperties always carries them.
 */
sealed class InteractionSendTypes {
    data class InteractionSend(
        val interaction: Interaction,
        val properties: Properties? = null
    ) : InteractionSendTypes()

    data class InteractionSendProperties(
        val interaction: Interaction,
        val properties: Properties
    ) : InteractionSendTypes()

    data class InteractionSendResponseCode(
        val interaction: Interaction,
        val code: String?
    ) : InteractionSendTypes()

    /**
     * isAutomatic defaults to true unless the caller says otherwise.
     */
    data class InteractionSendResult(
        val customerInteractionData: CustomerInteractionData,
        val brandInteractionData: BrandInteractionData,
        val isAutomatic: Boolean = true
    ) : InteractionSendTypes()
}
