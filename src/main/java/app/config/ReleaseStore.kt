package app.config

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig

/**
 * Store key for the AutomaticInteractionTracking state slice.
 */
private val stateKey = AutomaticInteractionTrackingConfiguration::class.simpleName!!

/**
 * Registers AutomaticInteractionTracking state management to the given reducer config.
 */
fun ReducerConfig.register() {
	val key = stateKey
	val sliceReducer = reducer()
	// Registering twice on the same config throws, because the key is already present.
	require(keys.add(key)) { "Key $key has already been added." }
	// Captured before replacement so earlier slices are still reduced first.
	val previous = this.reducer
	// Wraps the previous map reducer and reduces this slice under its key
	this.reducer = Reducer { state, action ->
		val next = requireNotNull(previous.reduce(state, action)) {
			"expected state returned for map based state"
		} as MapState
		val current = next.map[key]
		// A stored value of another type is reduced as if it were null.
		next.put(key, sliceReducer.reduce(current as? AutomaticInteractionTrackingConfiguration, action))
		next
	}
}


/**
 * Creates an automatic event tracking state reducer.
 */
fun reducer(): Reducer<AutomaticInteractionTrackingConfiguration?> = Reducer { state, action ->
	reduce(state, action)
}

/**
 * Returns a copy of the config carried by a set action, otherwise the current state.
 */
private fun reduce(state: AutomaticInteractionTrackingConfiguration?, action: Any): AutomaticInteractionTrackingConfiguration? {
    // Only a set action changes the slice; it stores a copy of the carried config.
    return when(action){
        is ConsentActions.SetConsent -> action.config.copy()
        else -> state
    }
}

/**
 * Gets the automatic interaction tracking state.
 */
fun MapState.selectState(): AutomaticInteractionTrackingConfiguration? =
	map[stateKey] as? AutomaticInteractionTrackingConfiguration
