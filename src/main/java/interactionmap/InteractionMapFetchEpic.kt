/*
 * Turns finished interaction-map loads and internet-connectivity updates into remote fetches of
 * the interaction map, and emits the outcome as an InteractionMapState2 action. Incoming actions
 * are filtered, then mapLatest reads the current state through getState and decides whether to
 * fetch. fetchRemote looks up the remote Retriever and a logger through the ServiceLocator, and
 * toFetchResult turns the returned map into a state. The work runs on the io dispatcher, and any
 * exception becomes FetchFailed with UNKNOWN_FETCH_ERROR.
 */
package interactionmap

import app.diagnostics.CoreErrorCode
import app.diagnostics.InteractionMapLogCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.state.effects.Retriever
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyInteractionMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest
import network.state.hasInternetSelector
import network.state.NetworkUpdate

/**
 * Locates the source and logger on every call. If the lookup or the safe cast yields null, it
 * returns FetchFailed(SERVER_FETCH_ERROR) with no server error value attached.
 */
private suspend fun fetchRemote(
    locator: ServiceLocator?,
    key: InteractionMapDataSourceKey
): InteractionMapState2 {
    val interactionMapDataSource =
        locator?.locate(ServiceLocatorKeyInteractionMap.INTERACTION_MAP_REMOTE_SOURCE) as? Retriever<InteractionMap?, InteractionMapDataSourceKey>
    val outcome = if (interactionMapDataSource != null) {
        val result = interactionMapDataSource.retrieve(key)
        val logger = locator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP
        // Success goes through toFetchResult, and Failure keeps the server's error value next to
        // SERVER_FETCH_ERROR. Either resulting state is logged as FETCH_RESULT.
        when (result) {
            is Result.Success -> toFetchResult(result.value, logger)
            is Result.Failure -> InteractionMapState2.FetchFailed(
                InteractionMapLogCode.SERVER_FETCH_ERROR,
                result.value
            )
        }.also {
            logger.d(InteractionMapLogCode.FETCH_RESULT, null, it)
        }
    } else {
        val loggerOrNoop = locator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP
        // Logs the Retriever class name as the service that was not found.
        loggerOrNoop.d(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Retriever::class.simpleName)
        InteractionMapState2.FetchFailed(InteractionMapLogCode.SERVER_FETCH_ERROR)
    }
    return outcome
}

internal fun interactionMapFetchEpic(
    epicDispatchers: DispatcherProvider,
    logger: Logger2
): Epic<MapState> {
    // The epic runner supplies the locator, the action flow and the state getter; the logger is
    // captured here rather than located.
    return Epic { serviceLocator, actions, getState ->
        interactionMapFetchFlow(
            epicDispatchers,
            logger,
            serviceLocator,
            actions,
            getState
        )
    }
}

private fun interactionMapFetchFlow(
    epicDispatchers: DispatcherProvider,
    logger: Logger2,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: () -> MapState
): Flow<Any> {
    return actions.filter {
        // only finished loads and connectivity updates can trigger a fetch
        it is InteractionMapState2.LoadSucceeded ||
            it is InteractionMapState2.LoadFailed ||
            it is NetworkUpdate.HasInternet
    }.mapLatest {
        // mapLatest cancels a fetch still in flight when a newer qualifying action arrives, so
        // only the latest action's result is emitted. State is read when the action is handled,
        // not taken from the action.
        val state = getState()
        val hasInternet = hasInternetSelector(state)
        val isAllowed = interactionAllowed(state)
        val isActive = interactionMapActive(state)
        when {
            // internet is back while the interaction map is active and allowed
            it is NetworkUpdate.HasInternet && it.hasInternet && isActive && isAllowed -> {
                // This branch needs the action's hasInternet flag plus an active and allowed map.
                // A HasInternet(false) update falls through to else.
                val mapKey = interactionMapReadable(state)
                fetchRemote(serviceLocator, mapKey)
            }
            // a load finished while the interaction map is allowed
            (it is InteractionMapState2.LoadSucceeded || it is InteractionMapState2.LoadFailed) &&
                isAllowed -> {
                val mapKey = interactionMapReadable(state)
                fetchRemote(serviceLocator, mapKey)
            }
            // otherwise stop when offline, else do nothing
            else -> {
                // This uses the state's connectivity, not the action's flag. A load finishing
                // while the map is not allowed and the state reports internet gives NoOp; with no
                // internet it gives Stopped.
                if (!hasInternet) InteractionMapState2.Stopped else EpicOutput.NoOp
            }
        }
    }.flowOn(epicDispatchers.io).catch { ex ->
        logger.e(ex)
        // catch sits after flowOn, so it runs in the collector's context. Once it emits, the
        // upstream action flow has ended.
        emit(InteractionMapState2.FetchFailed(InteractionMapLogCode.UNKNOWN_FETCH_ERROR))
    }
}

/**
 * Example cases: interactions null and etag present gives Starting; both present gives
 * FetchSucceeded even for an empty collection; a null etag, or interactions without an etag, gives
 * FetchFailed.
 */
private fun toFetchResult(interactionMap: InteractionMap?, logger: Logger2): InteractionMapState2 =
    if (interactionMap == null) {
        logger.d(
            InteractionMapLogCode.UNKNOWN_FETCH_ERROR,
            NullPointerException("Interaction Map")
        )
        InteractionMapState2.FetchFailed(InteractionMapLogCode.UNKNOWN_FETCH_ERROR)
    } else {
        val configuredInteractions = interactionMap.interactions
        val eTag = interactionMap.etag
        if (configuredInteractions == null && eTag != null) {
            // Not changed
            logger.d(InteractionMapLogCode.FETCH_NOT_CHANGED)
            InteractionMapState2.Starting
        } else if (configuredInteractions != null && eTag != null) {
            // Changed

            logger.d(InteractionMapLogCode.FETCH_CHANGED)
            // configuredInteractions is non-null here, so this only checks for emptiness. An empty
            // map is logged but still succeeds.
            if (configuredInteractions.isNullOrEmpty()) {
                // Empty
                logger.d(InteractionMapLogCode.FETCH_EMPTY)
            }
            InteractionMapState2.FetchSucceeded(interactionMap)
        } else {
            logger.d(InteractionMapLogCode.UNKNOWN_FETCH_ERROR)
            InteractionMapState2.FetchFailed(InteractionMapLogCode.UNKNOWN_FETCH_ERROR)
        }
    }
