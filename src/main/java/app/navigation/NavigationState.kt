package app.navigation

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.ui.navigation.NavigationState
import java.util.ArrayDeque

/**
 * NavigationState is a named class, so qualifiedName is non-null. Registration and lookup share
 * this key.
 */
private val stateKey = NavigationState::class.qualifiedName!!

/**
 * Register the navigation reducer with the redux state.
 */
public fun ReducerConfig.registerNavigationReducer() {

    // create the navigation related logic and hook it up
    val key = stateKey
    val navigationStateReducer = navigationReducer()
    // Registering twice throws, so each key owns exactly one slice of the map state.
    if (!keys.add(key)) {
        throw IllegalArgumentException("${"Key $key"} has already been added.")
    }
    val original = reducer

    // The previous reducer runs first, and the navigation slice is then written into the map it
    // returned.
    reducer = object : Reducer<MapState> {
        override fun reduce(
            state: MapState?,
            action: Any
        ): MapState? {
            // Map-based state is required. A null result from the previous reducer throws.
            val newState =
                original.reduce(state, action) ?: throw IllegalArgumentException(
                    "expected state returned for map based state"
                )
            val currentValue = newState.asMap()[key] as? NavigationState
            newState[key] = navigationStateReducer.reduce(currentValue, action)
            return newState
        }
    }
}

/**
 * Retrieve the navigation state if available from the current redux state.
 */
public fun MapState.getNavigationState(): NavigationState? = asMap()[stateKey] as? NavigationState

/**
 * Creates a reducer for the user interface.
 */
public fun navigationReducer(): Reducer<NavigationState> = Reducer { state, action ->
    if (action is NavigationAction) {
        // Navigation state is created on the first NavigationAction. Other actions pass the state
        // through, even when it is null.
        val final = state ?: NavigationState()
        when (action) {
            is NavigationAction.UpdateNavigationStack ->
                final.copy(backStack = action.stack?.let { ArrayDeque(it) })
        }
    } else {
        state
    }
}
