/*
 * Builds an epic whose output is one log-to-file settings state per initialization stop action,
 * with the filtering and the settings lookup running on the caller's IO dispatcher.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.services.ServiceLocator
import app.dispatchers.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import app.store.MapState
import app.epic.Epic

fun createEpic(epicDispatchers: DispatcherProvider): Epic<MapState> {
    return Epic { serviceLocator, actions, _ ->
        createEpicFlow(epicDispatchers, serviceLocator, actions)
    }
}

/**
 * flowOn moves the upstream chain, which holds the filter and the settings reads, onto the IO
 * dispatcher, while the epic's consumer keeps its own context.
 */
private fun createEpicFlow(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any?>
): Flow<Any?> =
    LogFileStateFlow(FilteredInitFlow(actions), serviceLocator)
        .flowOn(epicDispatchers.io)
