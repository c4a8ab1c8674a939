/*
 * Actions dispatched to the store, which networkStateReducer applies to NetworkState.
 */
package network.state

sealed class NetworkUpdate {
    data class HasInternet(val hasInternet: Boolean = false) : NetworkUpdate() {
        override fun toString(): String = "NetworkUpdate(hasInternet=$hasInternet)"
    }
}
