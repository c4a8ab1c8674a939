/*
 * Holds the interaction configuration slice of a map based store. Registering wraps the current
 * root reducer, so earlier reducers run first and this slice is then reduced and written back
 * under a key taken from the state class name. Actions of other types leave the slice unchanged.
 */
package app.interactions.config

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.interactions.InteractionConfigurationState

/**
 * Shared by registration and getState, so both address the same map entry.
 */
private val STATE_KEY = InteractionConfigurationState::class.simpleName!!

/**
 * Registers the interaction configuration reducer under its state key.
 *
 * @receiver the configuration of the states reducers
 */
public fun ReducerConfig.registerReducer() {
	val key = STATE_KEY
	val keyReducer = reducer()
	// Registering a second time throws IllegalArgumentException instead of chaining the reducer
	// again.
	require(keys.add(key)) { "Key $key has already been added." }
	val previous = rootReducer
	// Runs the previous reducer first, then reduces this key's slice of the map based state
	rootReducer = Reducer<MapState> { state, action ->
		val mapState = requireNotNull(previous.reduce(state, action)) {
			"expected state returned for map based state"
		}
		// A missing or differently typed entry casts to null, so the first
		// InteractionConfigurationAction that arrives creates a default state.
		mapState.put(key, keyReducer.reduce(mapState.map[key] as? InteractionConfigurationState, action))
		mapState
	}
}

internal fun MapState.getState(): InteractionConfigurationState? {
	return map[STATE_KEY] as? InteractionConfigurationState
}

public fun reducer(): Reducer<InteractionConfigurationState?> {
	return Reducer { state, action -> reduce(state, action) }
}

@Suppress("ComplexMethod", "LongMethod")
private fun reduce(state: InteractionConfigurationState?, action: Any): InteractionConfigurationState? {
	if (action is InteractionConfigurationAction) {
		// For example, FetchAllInteractionConfigurations sets isFetching true and isFetchFailed
		// false, and a later FetchAllFailure turns them to false and true while keeping the loaded
		// list.
		val current = state ?: createState()
		return when (action) {
			is InteractionConfigurationAction.FetchAllSuccess ->
				current.copy(
					interactionConfigurations = action.list,
					isFetching = false,
					isFetchFailed = false
				)

			is InteractionConfigurationAction.FetchAllFailure ->
				current.copy(isFetching = false, isFetchFailed = true)

			is InteractionConfigurationAction.FetchAllInteractionConfigurations ->
				current.copy(isFetching = true, isFetchFailed = false)

			is InteractionConfigurationAction.UpsertInteractionConfiguration -> {
				current
			}

			is InteractionConfigurationAction.UpsertInteractionConfigurationFailure ->
				current.copy(isUpsertFailed = true)

			InteractionConfigurationAction.ResetInteractions -> {
				current.copy(isUpsertFailed = false)
			}

			is InteractionConfigurationAction.UpdateOnScreenInteractions ->
				current.copy(isUpdatingOnScreenInteractions = action.updatingOnScreenInteractions)

			InteractionConfigurationAction.Idle -> {
				current
			}
		}
	} else {
		return state
	}
}

private fun createState(): InteractionConfigurationState {
	return InteractionConfigurationState()
}
