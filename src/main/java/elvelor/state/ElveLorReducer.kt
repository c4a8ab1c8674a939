/*
 * Adds a DrameVanState slice to a map-based store and defines how ElveLor actions change it.
 * registerReducer claims the slice key, then wraps the existing reducer so each action runs
 * through it first; the returned map then gets this slice rewritten under the key. A reset removes
 * the slice.
 */
package elvelor.state

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.customermetadata.dramevan.state.DrameVanState
import elvelor.state.ElveLorAction.ResetElveLorAction
import elvelor.state.ElveLorAction.UpdateElveLorToCreate

/**
 * The key is DrameVanState's simple class name, shared by registerReducer and getState.
 */
private val TAG = DrameVanState::class.java.simpleName

fun ReducerConfig.registerReducer() {
    val thisKey = TAG
    val thisReducer = createReducer()

    with(keys) {
        // Registering with a key that is already present throws before the reducer chain is
        // changed.
        if (!add(thisKey)) {
            throw IllegalArgumentException("Key $thisKey has already been added.")
        }
    }

    val previousReducer = reducer

    // Chains onto the previous reducer and stores this state under its own key
    reducer = Reducer { state, action ->

            previousReducer.reduce(state, action)?.apply {
                (asMap()[thisKey] as? DrameVanState).let { state ->
                    put(thisKey, thisReducer.reduce(state, action))
                }
            }
        ?: throw IllegalArgumentException("expected state returned for map based state")
    }
}

private fun createReducer(): Reducer<DrameVanState> {
    return Reducer { state, action -> reduce(state, action) }
}

private fun reduce(state: DrameVanState?, action: Any): DrameVanState? {
    val state = when (action) {
        is ElveLorAction -> {
            // Example: a null state with UpdateElveLorToCreate(x) becomes DrameVanState() with
            // elveLorToCreate set to x; non-ElveLor actions return the state unchanged.
            val cachedState = state ?: DrameVanState()
            when (action) {
                is UpdateElveLorToCreate -> {
                    cachedState.copy(elveLorToCreate = action.elveLor)
                }
                is ResetElveLorAction -> null
            }
        }
        else -> state
    }

    return when (action) {
        is ResetElveLorAction -> null
        else -> state
    }
}

internal fun getState(state: MapState?) = state?.asMap()?.get(TAG) as? DrameVanState
