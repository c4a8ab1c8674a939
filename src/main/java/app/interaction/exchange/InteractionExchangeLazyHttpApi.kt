/*
 * Defers getting an InteractionExchange until the first execute call, taking the one passed in or
 * else looking it up in the service locator under a runtime key. Each call is delegated to that
 * exchange. If none is found, the result is DelayData, and any thrown error is logged and returned
 * as FailureData.
 */
package app.interaction.exchange

import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class InteractionExchangeLazyHttpApi(
    private val serviceLocator: ServiceLocator?,
    private var exchange: InteractionExchange?,
    private val logger: Logger2
) : InteractionExchange {
    /**
     * Serializes lookups so that concurrent first calls resolve and store the exchange only once.
     */
    private val mutex = Mutex()
    override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
        return try {
            (getExchange()?.execute(interaction) ?: BrandInteractionData.DelayData)
        } catch (cause: Throwable) {
            logger.error(cause)

            BrandInteractionData.FailureData(cause)
        }
    }

    // Resolves the HTTP exchange from the service locator once and caches it.
    private suspend fun getExchange(): InteractionExchange? = mutex.withLock {
        // A null locator or a result that is not an InteractionExchange leaves exchange null, so
        // the next call tries the lookup again.
        exchange ?: (serviceLocator?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_HTTP_API) as? InteractionExchange)
            .also {
                exchange = it
            }
    }
}
