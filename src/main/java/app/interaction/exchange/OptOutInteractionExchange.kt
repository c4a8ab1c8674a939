package app.interaction.exchange

import app.diagnostics.InteractionLogMessage
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import kotlinx.coroutines.CancellationException
import optout.eitherSavedSelector

class OptOutInteractionExchange(
    private val exchange: InteractionExchange,
    private val store: Store<MapState>,
    private val logger: Logger2
) : InteractionExchange {

    /**
     * When eitherSavedSelector() is true, the wrapped exchange is never called. Any other
     * throwable, including one from the wrapped exchange, is logged and returned as FailureData.
     */
    override suspend fun execute(data: CustomerInteractionData): BrandInteractionData {
        return try {
            when (eitherSavedSelector(store.state)) {
                true -> {
                    logger.d(InteractionLogMessage.OPT_OUT_REJECTION, null, data.interaction)
                    BrandInteractionData.OptOutData
                }
                false -> {
                    exchange.execute(data)
                }
            }
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            logger.b(exception)
            BrandInteractionData.FailureData(exception)
        }
    }
}
