package app.epic

import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.flow.Flow
import xb.GetState

/**
 * Turns the store's stream of dispatched [actions] into actions of its own, which the epic
 * middleware dispatches; [getState] reads the store's state when called.
 */
fun interface Epic<S> {

    operator fun invoke(serviceLocator: ServiceLocator, actions: Flow<Any>, getState: GetState<S>): Flow<Any?>
}
