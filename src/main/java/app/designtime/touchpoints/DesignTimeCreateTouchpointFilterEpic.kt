/*
 * Builds the epic that decides when touchpoint creation should start. Actions are narrowed to
 * workspace fetch successes, checked against the current store configuration, and mapped to
 * Initialize. That Initialize is the trigger the create-touchpoint epic listens for.
 */
package app.designtime.touchpoints

import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * Emits [TouchpointResult.Initialize] when a fetched workspace and the current configuration
 * allow a touchpoint to be created.
 */
fun designTimeCreateTouchpointFilterEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic {
    serviceLocator, actions: Flow<Any>, getState ->
    createEpicFlow(
        epicDispatchers,
        serviceLocator,
        actions,
        getState
    )
}

/**
 * Operators are chained inner to outer: first the type filter, then the state-based mapping, then
 * catch, then flowOn to the IO dispatcher for all of them.
 */
private fun createEpicFlow(
    dispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    action: Flow<Any>,
    getState: () -> MapState
): Flow<Any> =
    CreateTouchpointFilterMappingFlow(
        CreateTouchpointFilterFlow(action),
        getState
    )
        .catch {
            // Unlike the create epic, this catch only logs and emits no result. The flow ends
            // after the exception, so later workspace fetches produce no Initialize within that
            // collection.
            val logger = (
                serviceLocator.locate(
                    ServiceLocatorKeyCommon.COMMON_LOGGER
                ) as? Logger2
                )
                ?: Logger2.fallback
            logger.logThrowable(it)
        }
        .flowOn(dispatchers.io)
