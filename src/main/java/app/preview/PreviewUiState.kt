/*
 * Plugs a PreviewUiState slice into the map-based store. registerPreviewState wraps the current
 * root reducer. After that reducer runs, the preview reducer updates the slice stored under the
 * PreviewUiState class name, and getPreviewUiState reads that slice back.
 */
package app.preview

import app.config.SdkMode
import app.config.SdkModeAction
import app.config.designTimeModes
import app.config.previewModes
import app.config3.PhoneConfigurationUpdate
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.preview.ui.PreviewUiState

private val stateKey: String = PreviewUiState::class.simpleName!!

fun ReducerConfig.registerPreviewState() {
    val key = stateKey
    val previewReducer = reducer()
    // Fails if the key is already registered, so registering twice on one config throws.
    require(keys.add(key)) { "Key $key has already been added." }
    val previous = rootReducer
    // Wrap the current reducer so the preview state is reduced under its own key
    rootReducer = Reducer { state, action ->
        val mapState = requireNotNull(previous.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The previous root reducer must return a non-null MapState; the slice is reduced from its
        // own stored value and written back into it.
        mapState.put(key, previewReducer.reduce(mapState.map[key] as? PreviewUiState, action))
        mapState
    }
}

fun MapState.getPreviewUiState(): PreviewUiState? {
    return map[stateKey] as? PreviewUiState
}

fun reducer(): Reducer<PreviewUiState> = Reducer { previewState, action ->
    reducePreviewUiState(previewState, action)
}

@Suppress("LongMethod")
private fun reducePreviewUiState(previewState: PreviewUiState?, action: Any): PreviewUiState? {
    // check panel visibility first
    var newPreviewState: PreviewUiState? = previewState
    // Show and Hide only copy an existing state; with no state, the ?: keeps the result null.
    if (action is PreviewPanelVisibilityAction) {
        newPreviewState = when (action) {
            PreviewPanelVisibilityAction.Show -> {
                previewState?.copy(isPanelOpen = true)
            }
            PreviewPanelVisibilityAction.Hide -> {
                previewState?.copy(isPanelOpen = false)
            }
        }
            ?: newPreviewState
    }

    if (action is SdkModeAction.SdkModeChange) {
        val sdkMode = action.sdkMode
        // Switching to a design-time or runtime mode drops an existing preview state at once;
        // entering a preview mode with no state creates a fresh default one.
        if ((sdkMode in designTimeModes || sdkMode == SdkMode.RUNTIME) && previewState != null) {
            newPreviewState = null
            return newPreviewState
        }
        if (sdkMode in previewModes && previewState == null) {
            newPreviewState = PreviewUiState()
        }
    } else if (action is PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation) {
        if (previewState != null) {
            newPreviewState = previewState.copy(isPanelOpen = false)
            return newPreviewState
        }
    }
    return newPreviewState
}
