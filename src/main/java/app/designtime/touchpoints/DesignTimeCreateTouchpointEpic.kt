/*
 * Builds the create-touchpoint epic: incoming actions are narrowed to Initialize, then each one
 * drives an upsert through CreateTouchpointMappingFlow. Any exception thrown upstream is logged
 * and turned into one final failure result.
 */
package app.designtime.touchpoints

import app.diagnostics.TouchpointErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

fun designTimeCreateTouchpointEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic {
    serviceLocator, actions: Flow<Any>, getState ->
        createEpicFlow(
            epicDispatchers,
                serviceLocator,
            actions,
            getState
        )
}

/**
 * flowOn moves the filtering, mapping, upserts and the catch block onto dispatchers.io. The
 * downstream collector keeps its own context.
 */
private fun createEpicFlow(
    dispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    action: Flow<Any>,
    getState: () -> MapState
): Flow<Any> =
    CreateTouchpointMappingFlow(
        CreateTouchpointActionFlow(action),
        serviceLocator,
        getState
    )
        .catch {
            // catch sees only exceptions thrown upstream of it. After it emits, the flow
            // completes, so this collection handles no further actions.
            val logger = (
                serviceLocator.locate(
                    ServiceLocatorKeyCommon.COMMON_LOGGER
                ) as? Logger2
                )
                ?: Logger2.fallback
            logger.logThrowable(it)
            // The throwable is attached to the failure alongside the generic creation error code.
            emit(
                TouchpointResult.CreateTouchpointFailure(
                    TouchpointErrorCode.ERROR_CREATING_TOUCHPOINT, it
                ),
            )
        }
        .flowOn(dispatchers.io)
