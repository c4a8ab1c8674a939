package identity.tid

import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

/**
 * The state argument is ignored. Because of mapLatest, a newer opt-out update cancels a clear
 * still running; after catch logs an error, the flow completes and stops clearing.
 */
fun identityClearWhenOptedOutEpic(
    epicDispatchers: DispatcherProvider
): Epic<MapState> = Epic { serviceLocator, actions, _ ->
    clearWhenOptedOut(epicDispatchers, serviceLocator, actions)
}

/**
 * Clears the stored identity whenever an opt-out update arrives that has opt-out enabled,
 * then emits an identity update without a tid. Errors are logged.
 */
private fun clearWhenOptedOut(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any?>
) = IdentityEventFlow(
    OptedOutFilterFlow(MappedOptedOutFlow(ClearedEventFlow(actions)))
        .mapLatest { IdentityTidLookup(serviceLocator).invoke(it) }
)
    .catch { IdentityErrorLogger(serviceLocator).invoke(this, it) }
    .flowOn(epicDispatchers.io)
