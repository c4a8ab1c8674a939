package com.zalbetia.mxo.internal.initialization

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig

/* ---------------------------------------------------------------------------------------------- */
/* State                                                                                          */
/* ---------------------------------------------------------------------------------------------- */

private val stateKey = InitializationState::class.simpleName!!

/**
 * Reducer entry for registering initialization state in the store.
 */
internal fun ReducerConfig.registerReducer() {
    val key = stateKey
    val stateReducer = reducer()
    // Registering twice throws IllegalArgumentException, since the key is already in keys.
    require(keys.add(key)) { "Key $key has already been added." }
    // This is captured before reassignment so the new root calls the earlier reducer rather than
    // itself.
    val previousReducer = rootReducer
    // Chain the initialization reducer behind the existing map based reducer.
    rootReducer = Reducer<MapState> { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The initialization slice is reduced after the earlier reducer and written back into the
        // same map state.
        mapState.set(key, stateReducer.reduce(mapState.map[key] as? InitializationState, action))
        mapState
    }
}

/**
 * Initialization reducer.
 *
 * @return The reducer for the initialization state.
 */
private fun reducer(): Reducer<InitializationState?> {
    return Reducer { state: InitializationState?, action: Any -> reduce(state, action) }
}

/**
 * Reduces the provided state by the action.
 *
 * @param state The current state to reduce from.
 * @param action The action to be applied to the state.
 * @return The reduced state, or the current state if no change.
 */
@Suppress("USELESS_IS_CHECK")
private fun reduce(
    state: InitializationState?,
    action: Any
): InitializationState? {
    // Start with no existing state creates one with inProgress set to true.
    return when (action) {
        is InitializationAction -> when (action) {
            is InitializationAction.Start -> state?.copy(inProgress = true)
                ?: InitializationState(inProgress = true)
            // Stop clears inProgress on any existing state.
            InitializationAction.Stop -> state?.copy(inProgress = false)
        }
        else -> state
    }
}
