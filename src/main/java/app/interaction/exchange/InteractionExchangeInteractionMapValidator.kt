/*
 * Checks automatic interactions against the interaction map held in the store: an automatic
 * interaction that the filter rejects gets NotInInteractionMapData, while manual interactions and
 * accepted automatic ones go to the wrapped exchange.
 */
package app.interaction.exchange

import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.wrapException
import interactionmap.interactionFilter

internal class InteractionExchangeInteractionMapValidator(
    private val exchange: InteractionExchange,
    private val store: Store<MapState>,
    private val logger: Logger2
) : InteractionExchange {

    override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
        return try {
            // The filter is built before the isAutomatic check, so its errors also reach the catch
            // below for manual interactions.
            val isInInteractionMap = interactionFilter(store.state)
            when {
                !interaction.isAutomatic -> exchange.execute(interaction)
                !isInInteractionMap(interaction.interaction) -> BrandInteractionData.NotInInteractionMapData
                else -> exchange.execute(interaction)
            }
        } catch (e: Throwable) {
            logger.log(e)
            BrandInteractionData.FailureData(e.wrapException())
        }
    }
}
