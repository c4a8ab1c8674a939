/*
 * Holds back interactions that cannot be sent yet: when the runtime is not ready, there is no
 * internet, or the sitekey is SiteKey.empty or has an empty value, it logs the interaction as
 * delayed and returns DelayData without calling the wrapped exchange. Otherwise the wrapped
 * exchange handles it.
 */
package app.interaction.exchange

import app.config.SiteKey
import app.config.runtimeReady
import app.diagnostics.InteractionLogMessage
import app.logging2.Logger2
import network.state.InternetStatus
import app.store.MapState
import app.store.Store

internal class InteractionExchangeDelayer(
    private val exchange: InteractionExchange,
    private val connection: InternetStatus,
    private val store: Store<MapState>,
    private val logger: Logger2
) : InteractionExchange {

    override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
        return try {
            store.state.let { state ->
                if (!runtimeReady(state) || !connection.hasInternet() ||
                    interaction.sitekey.run { this == SiteKey.empty || value.isEmpty() }
                ) {
                    BrandInteractionData.DelayData
                        .also {
                            logger.logInteraction(InteractionLogMessage.DELAYED, null, interaction.interaction)
                        }
                } else {
                    exchange.execute(interaction)
                }
            }
        } catch (e: Throwable) {
            // Every Throwable, including CancellationException, is logged and returned as
            // FailureData.
            logger.log(e)
            BrandInteractionData.FailureData(e)
        }
    }
}
