package app.interactions.config

import app.dialog2.DialogAction
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.store.MapState
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Side effect called upon failure to display system error.
 */
fun upsertInteractionConfigFailureEpic(coroutineDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { _, actions, _ ->
        actions.filterIsInstance<InteractionConfigurationAction.UpsertInteractionConfigurationFailure>()
            .map { action ->
                DialogAction.DialogShow(action.systemCode, action.throwable)
            }
            .flowOn(coroutineDispatchers.default)
    }
