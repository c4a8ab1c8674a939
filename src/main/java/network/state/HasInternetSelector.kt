package network.state

import app.store.MapState
import com.zalbetia.mxo.internal.network.NetworkState
import memoize.memoizeSingle
import app.selector.Selector

/**
 * Null until a network state has been reduced into the map.
 */
private val networkStateSelector = Selector<MapState, NetworkState?> { state -> state?.getNetworkState() }

/**
 * Determines whether the App has access to the network.
 */
val hasInternetSelector: Selector<MapState, Boolean> =
    memoizeSingle(networkStateSelector) { state: NetworkState? -> state?.hasInternet ?: false }
