package network.state

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * Hands the platform's network callbacks to the SDK's hooks. A hook that a subclass leaves alone does
 * nothing, as in the platform callback.
 */
abstract class NetworkCallbackAdapter : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) = onNetworkAvailable(network)

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) =
        onNetworkCapabilitiesChanged(network, networkCapabilities)

    override fun onLost(network: Network) = onNetworkLost(network)

    open fun onNetworkAvailable(network: Network) {}

    open fun onNetworkCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {}

    open fun onNetworkLost(network: Network) {}
}
