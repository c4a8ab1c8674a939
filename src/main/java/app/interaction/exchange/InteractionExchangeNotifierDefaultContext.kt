/*
 * Passes each interaction to a wrapped exchange and returns its result. For automatic
 * interactions, it also hands the interaction and its result to every listener in the list. The
 * listeners run in a coroutine on the default dispatcher, so execute does not wait for them.
 * Errors from the wrapped exchange are logged and become FailureData, and destroy cancels the
 * scope so that no later notifications start.
 */
package app.interaction.exchange

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.util.Destroyable
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Suppress("ComplexCondition")
internal class InteractionExchangeNotifierDefaultContext(
    contexts: DispatcherProvider,
    private val exchange: InteractionExchange,
    private val logger: Logger2
) : InteractionExchangeHttpApi, Destroyable {
    /**
     * The SupervisorJob keeps one failed notification coroutine from cancelling the scope and
     * stopping later ones.
     */
    private val scope = CoroutineScope(contexts.default + SupervisorJob())
    private val lock = ReentrantReadWriteLock()
    private val listeners = mutableListOf<(CustomerInteractionData, BrandInteractionData) -> Unit>()
    override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
        return try {
            val result = exchange.execute(interaction)

            // Results of non-automatic interactions are never broadcast, and after destroy
            // isActive is false, so nothing is launched.
            if (interaction.isAutomatic && scope.isActive) {
                scope.launch {
                    try {
                        // Snapshot the listeners so callbacks run outside the lock.
                        val listenersLocal = lock.read { listeners.toList() }

                        listenersLocal.forEach { listener ->
                            try {
                                // Each listener is guarded on its own, so a throwing callback is
                                // logged and the remaining listeners still run.
                                listener(interaction, result)
                            } catch (cause: Throwable) {
                                logger.warn(cause) { "onBrandInteractionReceived callback failed." }
                            }
                        }
                    } catch (cause: Throwable) {
                        logger.error(cause)
                    }
                }
            }
            result
        } catch (cause: Throwable) {
            logger.error(cause)
            BrandInteractionData.FailureData(cause)
        }
    }

    override fun destroy() {
        try {
            scope.cancel()
        } catch (cause: Throwable) {
            logger.error(cause)
        }
    }
}
