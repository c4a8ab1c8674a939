/*
 * Turns response-code events into interaction property events. Each InteractionSendResponseCode
 * with a non-empty code and a non-empty URI string becomes InteractionSendProperties holding the
 * code under "_RESP_CODE_". Any other event is dropped. Exceptions are logged, and mapping runs on
 * the default dispatcher.
 */
package app.interaction.exchange

import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.runtime.toProperties
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.*

/**
 * Interaction Send Response Code Epic
 *
 * This Epic monitors for an [InteractionSendEvent.InteractionSendResponseCode] and emits its response code
 * as interaction properties.
 *
 * @param epicDispatchers [DispatcherProvider] providing the [CoroutineDispatcher] for the epic
 */
fun interactionSendResponseCodeEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, _ ->
    runEpic(
        epicDispatchers = epicDispatchers,
        serviceLocator = serviceLocator,
        actions = actions,
    )
}

private fun runEpic(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<*>,
): Flow<InteractionSendEvent.InteractionSendProperties> = actions.filterIsInstance<InteractionSendEvent.InteractionSendResponseCode>()
    .mapNotNull { interactionSendResponseCode ->
        when {
            // Both checks must pass. For example, code "200" with a null URI is dropped, because
            // uri?.toString() yields null, which counts as empty.
            !interactionSendResponseCode.code.isNullOrEmpty() && interactionSendResponseCode.interaction.uri?.toString()
                .isNullOrEmpty().not() -> {
                InteractionSendEvent.InteractionSendProperties(
                    interaction = interactionSendResponseCode.interaction,
                    properties = mapOf(
                        "_RESP_CODE_" to interactionSendResponseCode.code
                    ).toProperties(),
                )
            }

            else -> null
        }
    }.catch { throwable ->
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
        // After logging, catch emits nothing and the flow completes, so no later events are mapped
        // once an exception occurs.
        logger.logError(throwable)
    }.flowOn(context = epicDispatchers.default)
