/*
 * Builds an epic that starts automatic login when the store initialises. Incoming actions pass
 * through two hand-written Flow wrappers in turn: the first forwards only StoreAction.Init values
 * and drops everything else, and the second turns each forwarded Init into one
 * AuthAction.AutoLoginStart. Neither wrapper does any work until the epic's output is collected,
 * and each collection of that output collects the source actions again.
 */
package app.login

import app.auth.AuthAction
import app.config.StoreAction
import app.epic.Epic
import xb.GetState
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

fun autoLoginEpic(): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    createAutoLoginEpic(serviceLocator, actions, getState)
}

private fun createAutoLoginEpic(
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>
) : Flow<Any> {

    val filteredActions = AutoLoginActionFlow(actions)

    return AutoLoginStateFlow(filteredActions)
}

private class AutoLoginActionFlow(private val actions: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        actions.collect(AutoLoginActionCollector(collector))
    }

    private class AutoLoginActionCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {
        override suspend fun emit(value: Any) {
            // Filter out any non-[StoreAction.Init] actions.
            when (value) {
                is StoreAction.Init -> {
                    collector.emit(value)
                }
            }
        }
    }
}

private class AutoLoginStateFlow(private val actions: Flow<Any>) : Flow<AuthAction.AutoLoginStart> {
    override suspend fun collect(collector: FlowCollector<AuthAction.AutoLoginStart>) {
        actions.collect(AutoLoginStateCollector(collector))
    }

    private class AutoLoginStateCollector(private val collector: FlowCollector<AuthAction.AutoLoginStart>) : FlowCollector<Any> {
        /**
         * Relies on AutoLoginActionFlow having passed only StoreAction.Init; any other value would
         * make the cast below throw ClassCastException instead of being skipped.
         */
        override suspend fun emit(value: Any) {
            // Map a [StoreAction.Init] action to [AuthAction.AutoLoginStart]
            value as StoreAction.Init

            collector.emit(AuthAction.AutoLoginStart)
        }
    }
}
