/*
 * Wraps another exchange and, for automatic interactions, returns DisabledData without calling it
 * when the store reports interaction tracking as disabled. Manual interactions, and automatic ones
 * while tracking is enabled, go to the wrapped exchange unchanged.
 */
package app.interaction.exchange

import app.config.interactionTrackingDisabledSelector
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import kotlinx.coroutines.CancellationException

internal class InteractionExchangeAutomaticEnabled(
    private val exchange: InteractionExchange,
    private val store: Store<MapState>,
    private val logger: Logger2
) : InteractionExchange {

    override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
        return try {
            val result = when (interactionTrackingDisabledSelector(store.state) && interaction.isAutomatic) {
                true -> BrandInteractionData.DisabledData
                else -> exchange.execute(interaction)
            }
            result
        } catch (e: CancellationException) {
            // Cancellation is rethrown so coroutine cancellation still propagates instead of being
            // turned into FailureData by the Throwable catch below.
            throw e
        } catch (e: Throwable) {
            // Other errors are logged and returned as Failure, never thrown to the caller.
            logger.log(e)
            BrandInteractionData.FailureData(e)
        }
    }
}
