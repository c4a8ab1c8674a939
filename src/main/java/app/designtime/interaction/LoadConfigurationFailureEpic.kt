/*
 * Turns each interaction-configuration fetch failure in the action stream into a dialog-show
 * action that carries the failure's system code and throwable. createEpic wraps executeEpic as an
 * Epic. filterIsInstance drops every other action type, so the epic emits nothing for them.
 */
package app.designtime.interaction

import app.dialog2.DialogAction.DialogShow
import app.dispatchers.DispatcherProvider
import app.interactions.config.InteractionConfigurationAction.FetchAllFailure
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import app.epic.Epic
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

object LoadConfigurationFailureEpic {
    fun createEpic(
        coroutineDispatchers: DispatcherProvider,
    ): Epic<MapState> = Epic { locator, actions, getState ->
        executeEpic(
            coroutineDispatchers = coroutineDispatchers,
            locator = locator,
            actions = actions,
            getState = getState
        )
    }


    /**
     * The filtering and mapping upstream of flowOn run on the provider's default dispatcher. They
     * produce one dialog action per failure, in arrival order.
     */
    private fun executeEpic(
        coroutineDispatchers: DispatcherProvider,
        locator: ServiceLocator,
        actions: Flow<Any>,
        getState: () -> MapState,
    ): Flow<Any> = actions.filterIsInstance<FetchAllFailure>()
        .map { action ->
            DialogShow(
                systemCode = action.systemCode,
                throwable = action.throwable
            )
        }
        .flowOn(coroutineDispatchers.default)
}
