package popover.epic

import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.store.AppState
import kotlinx.coroutines.flow.flowOn

/**
 * Re-resolves the selected element from the element tree once on-screen interactions have been updated.
 */
internal fun selectedElementEpic(epicDispatchers: DispatcherProvider): Epic<AppState> =
    Epic { _, actions, getState ->
        MappedFlow(FilteredFlow(actions), getState)
            .flowOn(epicDispatchers.main)
    }
