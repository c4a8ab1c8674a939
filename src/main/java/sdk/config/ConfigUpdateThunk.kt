/*
 * Builds a thunk that applies a configuration through its updater, then hides the preview panel
 * when the preview predicate holds and dispatches a navigation stack update. Any exception along
 * the way is rethrown as an MxoException tagged with the configuration-update error code.
 */
package sdk.config

import app.config.Configuration
import app.config.createUpdater
import app.diagnostics.TouchpointErrorCode
import app.navigation.NavigationAction
import app.preview.PreviewPanelVisibilityAction
import app.preview.PreviewPredicates
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException

object ConfigUpdateThunk {

    fun createUpdateThunk(config: Configuration): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
        try {
            val updater = createUpdater(config)
            // A null updater is skipped, and the preview and navigation steps still run.
            updater?.run(serviceLocator, dispatcher, getState)
            // State is read after the updater runs, so the preview check sees the updated state.
            val currentState = getState() as MapState
            val rulesAllowed = PreviewPredicates.previewAllowed
            if (rulesAllowed(currentState)) {
                dispatcher(PreviewPanelVisibilityAction.Hide)
            }
            dispatcher(NavigationAction.UpdateNavigationStack(null))
        } catch (e: Exception) {
            throw MxoException(e, TouchpointErrorCode.ERROR_UPDATING_CONFIGURATION)
        }
    }
}
