/*
 * Turns each CaptureAttributes action on the action stream into an InteractionSendProperties with
 * the same interaction and properties. createEpic wraps createFlow as an Epic. A thrown error is
 * logged and ends the stream instead of reaching the caller.
 */
package app.capture2

import app.capture.CaptureState.CaptureAttributes
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import xb.GetState
import app.interaction.exchange.InteractionSendEvent.InteractionSendProperties
import app.logging2.Logger2
import app.store.AppState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

fun createEpic(coroutineDispatchers: DispatcherProvider): Epic<AppState> {
    return Epic { serviceLocator, actions, getState ->
        createFlow(
            coroutineDispatchers,
            serviceLocator,
            actions,
            getState
        )
    }
}

private fun createFlow(
    coroutineDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator?,
    actions: Flow<Any>,
    getState: GetState<AppState?>
): Flow<InteractionSendProperties> {
    return actions
        .filterIsInstance<CaptureAttributes>()
        .map { (interaction, properties): CaptureAttributes ->
            InteractionSendProperties(
                interaction,
                properties
            )
        }
        .flowOn(coroutineDispatchers.default)
        .catch { throwable: Throwable ->
            val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                ?: Logger2.Companion
            logger.error(throwable)
        }
}
