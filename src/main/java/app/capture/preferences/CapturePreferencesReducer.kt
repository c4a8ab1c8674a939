package app.capture.preferences

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.capture.attribute.preferences.state.CapturePreferencesState

/**
 * Shared by registration and selectPreferences, so both read and write the same map slot.
 */
private val KEY = CapturePreferencesState::class.simpleName!!

/**
 * Registers the preferences reducer to the store's reducer config.
 */
fun ReducerConfig.registerPreferencesReducer() {
    val key = KEY
    val preferencesReducer = preferencesReducer()
    // Registering twice throws IllegalArgumentException.
    require(keys.add(key)) { "Key $key has already been added." }
    // Captured before reassignment so the wrapper calls the earlier reducer rather than itself.
    val previousReducer = reducer
    // Wraps the existing map state reducer so that the state under this key is reduced as well.
    reducer = Reducer<MapState> { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // A value of another type under this key counts as absent, and a null result is stored as
        // is.
        mapState.put(key, preferencesReducer.reduce(mapState.map[key] as? CapturePreferencesState, action))
        mapState
    }
}

/**
 * This reducer is used to perform updates to the capture preferences screen state.
 */
fun preferencesReducer() = Reducer<CapturePreferencesState?> { state, action ->
    state.reduce(action)
}

/**
 * Reduces this state with the given action.
 */
private fun CapturePreferencesState?.reduce(action: Any): CapturePreferencesState? {
    return when (action) {
        is CapturePreferencesAction -> {
            // A missing state starts from the default, so the first action can apply to it.
            val reducedState = (this ?: CapturePreferencesState()).let {
                when (action) {
                    // Reset clears the state rather than restoring defaults.
                    CapturePreferencesAction.Reset -> null
                    is CapturePreferencesAction.PreferenceEntrySelected -> it.copy(
                        selectedPreferenceEntry = action.selectedPreferenceEntry
                    )

                    is CapturePreferencesAction.UpdateCaptureAttributePreferencesInteractionId -> it.copy(interactionId = action.interactionId)
                    is CapturePreferencesAction.UpdateAppPreferenceEntries -> it.copy(preferenceEntries = action.entries)
                }
            }
            reducedState ?: if (action == CapturePreferencesAction.Reset) null else this
        }

        else -> this
    }
}

/**
 * Selects the capture preferences state from the map state.
 */
fun MapState.selectPreferences(): CapturePreferencesState? {
    return this.map[KEY] as? CapturePreferencesState
}
