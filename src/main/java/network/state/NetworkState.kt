/*
 * Keeps NetworkState inside MapState, stored under the class's qualified name.
 * registerNetworkState wraps the config's existing reducer, and getNetworkState reads the stored
 * value back.
 */
package network.state

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.network.NetworkState

private val stateKey = NetworkState::class.qualifiedName!!

fun ReducerConfig.registerNetworkState() {
    val key = stateKey
    val networkReducer = networkStateReducer()
    // Registering a second time throws, because the key is already in keys.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    // Runs the previous reducer first, then reduces the network state stored under its key.
    reducer = object : Reducer<MapState> {
        override fun reduce(state: MapState?, action: Any): MapState {
            val newState = requireNotNull(previousReducer.reduce(state, action)) {
                "expected state returned for map based state"
            }
            // Feeds the stored value, or null when it is missing or of another type, into
            // networkReducer.
            newState.set(key, networkReducer.reduce(newState.map[key] as? NetworkState, action))
            return newState
        }
    }
}

fun MapState.getNetworkState() = map[stateKey] as? NetworkState

/**
 * Actions that are not a NetworkUpdate leave the state unchanged, or produce a default
 * NetworkState when the state is null. For example, null state plus HasInternet(true) gives
 * NetworkState().copy(hasInternet = true).
 */
fun networkStateReducer(): Reducer<NetworkState?> = Reducer { state: NetworkState?, action: Any ->
    (state ?: NetworkState()).let {
        when (action) {
            is NetworkUpdate -> when (action) {
                is NetworkUpdate.HasInternet -> it.copy(hasInternet = action.hasInternet)
            }
            else -> null
        }
    } ?: state ?: NetworkState()
}
