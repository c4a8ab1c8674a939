/*
 * Builds an epic that asks for remembered credentials to be fetched once the store initialises.
 * The action stream is wrapped twice: RememberMeActionFlow lets through only StoreAction.Init and
 * drops every other action, and RememberMeStateFlow replaces each value it receives with
 * AuthAction.FetchRememberMeCredentialsStart. The wrappers only delegate collect, so the pipeline
 * does nothing until the epic's result is collected, and that collection drives collection of the
 * incoming actions.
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

fun rememberMeEpic(): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    createRememberMeEpic(serviceLocator, actions, getState)
}

private fun createRememberMeEpic(
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>
) : Flow<Any> {

    val filteredActions = RememberMeActionFlow(actions)

    return RememberMeStateFlow(filteredActions)
}

private class RememberMeActionFlow(private val actions: Flow<Any>) : Flow<Any> {
    override suspend fun collect(collector: FlowCollector<Any>) {
        actions.collect(RememberMeActionCollector(collector))
    }

    private class RememberMeActionCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {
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

private class RememberMeStateFlow(private val actions: Flow<Any>) : Flow<AuthAction.FetchRememberMeCredentialsStart> {
    override suspend fun collect(collector: FlowCollector<AuthAction.FetchRememberMeCredentialsStart>) {
        actions.collect(RememberMeStateCollector(collector))
    }

    private class RememberMeStateCollector(private val collector: FlowCollector<AuthAction.FetchRememberMeCredentialsStart>) : FlowCollector<Any> {
        /**
         * Depends on the filter stage ahead of it, because an action other than StoreAction.Init
         * reaching here would throw ClassCastException at the cast.
         */
        override suspend fun emit(value: Any) {
            // Map a [StoreAction.Init] action to [AuthAction.FetchRememberMeCredentialsStart]
            value as StoreAction.Init

            collector.emit(AuthAction.FetchRememberMeCredentialsStart)
        }
    }
}
