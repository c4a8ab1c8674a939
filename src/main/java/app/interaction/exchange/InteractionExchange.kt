/*
 * Declares the suspending call that sends customer interaction data and returns the brand's
 * answer.
 */
package app.interaction.exchange

interface InteractionExchange {
    suspend fun execute(
        customerInteractionData: CustomerInteractionData
    ): BrandInteractionData
}
