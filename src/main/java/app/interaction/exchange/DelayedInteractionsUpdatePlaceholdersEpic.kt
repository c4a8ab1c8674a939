/*
 * Counts delayed interactions each time the store reports an update, and logs the outcome. For
 * each StoreAction.Update it reads the current state and stops unless the send gate is open. It
 * then asks the located InteractionCounter to count, using the credentials, server config and
 * endpoint info selected from that state. A success emits StoreResult.Empty; a failure, or a
 * counter that could not be located, is only logged and emits nothing. The work runs on the io
 * dispatcher.
 */
package app.interaction.exchange

import app.config.ConfigSelectors
import app.config.StoreAction
import app.diagnostics.CoreErrorCode
import app.diagnostics.DelayedInteractionError
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import kotlinx.coroutines.flow.*

fun delayedInteractionsUpdatePlaceholdersEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    runEpic(
        epicDispatchers = epicDispatchers,
        serviceLocator = serviceLocator,
        actions = actions,
        getState = getState
    )
}

private fun runEpic(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<*>,
    getState: () -> MapState
): Flow<StoreResult.Empty> = actions.filterIsInstance<StoreAction.Update>().mapNotNull {
    // State is read for each action rather than once, so the gate and config selectors always see
    // the latest store contents.
    val state = getState()
    val getSendGate = InteractionGates.sendGate
    // Nothing to do while the send gate is closed.
    if (!getSendGate(state)) return@mapNotNull null
    // If the service is absent or of another type, the missing service is logged by class name and
    // the counter becomes null.
    val interactionCounter = serviceLocator
        .locate(ServiceLocatorKeyRuntime.RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE) as? InteractionCounter
        ?: run {
            val serviceKey =
                serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NO_OP
            serviceKey.log(
                record = CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                throwable = null,
                InteractionCounter::class.simpleName
            )
            null
        }
    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
        ?: Logger2.NO_OP
    when (val result =
        interactionCounter?.countInteractions(
            ConfigSelectors.credentials(state),
            ConfigSelectors.serverConfig(state),
            ConfigSelectors.endpointInfo(state)
        )
    ) {
        // Reached when no counter was located; the NullPointerException is created only to carry
        // context to the logger and is never thrown.
        null -> {
            logger.log(
                record = DelayedInteractionError.ERROR_UPDATE_PLACEHOLDERS,
                throwable = NullPointerException("Update Result")
            )
            null
        }

        is Result.Failure -> {
            // Failure details may be null and are passed to the logger as they are.
            logger.log(
                record = result.value?.systemCode,
                throwable = result.value?.cause,
                result.value?.messageParams
            )
            null
        }

        is Result.Success -> {
            logger.log(
                record = DelayedInteractionError.UPDATED_PLACEHOLDERS,
                throwable = null,
                result.value
            )
            // Only a successful count emits a value.
            StoreResult.Empty
        }
    }
}.flowOn(context = epicDispatchers.io)
