/*
 * After each FetchSucceeded action, writes the interaction map held in the current state to the
 * local data source, using a key read from the same state, provided allowedKey permits it. A
 * successful write becomes Ready. A failed result, a missing data source or a thrown exception
 * becomes PersistFailed, and a disallowed key gives NoOp. mapLatest cancels a write still running
 * when a newer fetch arrives, and the work runs on the io dispatcher.
 */
package interactionmap

import app.diagnostics.CoreErrorCode
import app.diagnostics.InteractionMapLogCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyInteractionMap
import com.zalbetia.mxo.internal.services.interactionMapLocalDataSource
import app.epic.Epic
import app.epic.EpicOutput
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

@OptIn(
    ExperimentalCoroutinesApi::class,
)
/**
 * Here the logger is injected, whereas the load epic looks one up; the missing-data-source message
 * still goes to the locator's logger.
 */
internal fun interactionMapPersistEpic(
    epicDispatchers: DispatcherProvider, logger: Logger2,
): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    persistEpicFlow(
        epicDispatchers = epicDispatchers,
        logger = logger,
        serviceLocator = serviceLocator,
        actions = actions,
        getState = getState,
    )
}

private fun persistEpicFlow(
    epicDispatchers: DispatcherProvider,
    logger: Logger2,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: () -> MapState,
): Flow<Any> {
    // The action's contents are never read; the data to persist comes from getState at the moment
    // each action is handled.
    return actions.filterIsInstance<InteractionMapState2.FetchSucceeded>()
        .mapLatest { action ->
            val state = getState()
            val allowedKey = allowedKey(state)

            if (allowedKey) {
                val updater = serviceLocator.interactionMapLocalDataSource

                updater ?: run {
                    val errorLogger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
                    errorLogger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                }


                // Both values come from one state snapshot, so the map written and its key reflect
                // the same moment.
                val readable = interactionMapSelector(state)
                val query = interactionMapReadable(state)

                if (updater == null) {
                    InteractionMapState2.PersistFailed(InteractionMapLogCode.PERSIST_FAILURE, null)
                } else {
                    // A throw from update goes to catch, which emits PersistFailed and ends the
                    // flow, so later fetches are not persisted. A failed result is a PersistFailed too.
                    val result = updater.upsert(query, readable)
                    // Any result that is not a Failure counts as success.
                    if (result is Result.Failure) {
                        InteractionMapState2.PersistFailed(InteractionMapLogCode.PERSIST_FAILURE, result.value)
                    } else {
                        logger.log(InteractionMapLogCode.PERSIST_SUCCESS)
                        InteractionMapState2.Ready
                    }
                }

            } else {
                EpicOutput.NoOp
            }
        }
        .catch {
            // it.message can be null, so orEmpty substitutes an empty message before logging.
            logger.log(InteractionMapLogCode.PERSIST_FAILURE, it, it.message.orEmpty())
            emit(InteractionMapState2.PersistFailed(InteractionMapLogCode.PERSIST_FAILURE, it))
        }
        .flowOn(epicDispatchers.io)
}
