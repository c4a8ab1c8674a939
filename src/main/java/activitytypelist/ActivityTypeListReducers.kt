/*
 * Handles the actions that change the activity type list and stores the resulting
 * ActivityTypeListState in a shared map-based state. It does this by chaining itself after
 * whatever reducer the ReducerConfig already holds. register must run once per config. The slice
 * is kept under a single key, which selectState uses to read it back.
 */
package activitytypelist

import app.config.StoreAction as Actions
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.activitytype.state.ActivityTypeListState

/**
 * The class's simple name is the key that both register and selectState use, so both always point
 * at the same map entry.
 */
private val stateKey = ActivityTypeListState::class.java.simpleName

/**
 * A null state is treated as a fresh default ActivityTypeListState, so the first update builds the
 * slice. Actions that are neither ActivityTypeAction nor Reset return the state unchanged.
 */
private fun createReducer() = Reducer<ActivityTypeListState> { state: ActivityTypeListState?, action: Any ->
    if (action is ActivityTypeAction) action.let { activityTypeAction ->
        val parentState = state ?: ActivityTypeListState()
        when (activityTypeAction) {
            // Clearing returns null. register then stores that null under the key.
            ActivityTypeAction.ClearAction -> null
            is ActivityTypeAction.UpdateActivityTypes -> parentState.copy(
                activityTypes = activityTypeAction.activityTypes,
                selectedActivityType = null
            )
            is ActivityTypeAction.UpdateFilterByName -> parentState.copy(displayFilterByName = activityTypeAction.name)
            is ActivityTypeAction.UpdateSelectedActivityType -> parentState.copy(selectedActivityType = activityTypeAction.activityType)
        }
    } else if (action is Actions.Reset) {
        // A global Reset also returns null for this slice, the same as ClearAction.
        null
    } else {
        state
    }
}

fun register(config: ReducerConfig) {
    val reducer = createReducer()
    val key = stateKey
    // Set.add returns false for a key that is already present, so calling register twice on one
    // config throws IllegalArgumentException.
    require(config.keys.add(key)) { "Key $key has already been added." }
    val previousReducer = config.reducer
    // Run the existing reducer first, then store this reducer's state under its key
    config.reducer = Reducer<MapState> { mapState: MapState?, action: Any ->
        val nextState = requireNotNull(previousReducer.reduce(mapState, action)) {
            "expected state returned for map based state"
        }
        // The previous reducer must return a non-null map. This slice's reducer gets its own
        // earlier value, and a value of any other type becomes null, which means a default state.
        nextState.put(key, reducer.reduce(nextState.asMap()[key] as? ActivityTypeListState, action))
        nextState
    }
}

internal fun selectState(mapState: MapState?): ActivityTypeListState? {
    return mapState?.asMap()?.get(stateKey) as? ActivityTypeListState
}
