package network.state

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.diagnostics.NetworkErrorCode
import app.logging.Logger
import app.store.MapState
import app.store.StoreApi
import app.util.Destroyable

/**
 * Keeps the store's hasInternet flag in step with the device's networks by re-checking all
 * networks on every network callback.
 */
class NetworkMonitor(
    context: Context,
    private val store: StoreApi<MapState>,
    private val logger: Logger,
    networkRequestBuilder: NetworkRequestBuilder = NetworkRequestBuilder.create()
) : NetworkCallbackAdapter(), InternetStatus, Destroyable {

    /**
     * Null when the connectivity service is missing. Each use then falls back: no registration, no
     * networks, or the stored state.
     */
    private val connectivityManager: ConnectivityManager? =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    private val networkRequest: NetworkRequest

    init {
        // All four transports are added, so the callback hears about any network that matches one
        // of them, not just the default one.
        networkRequestBuilder.apply {
            addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
            addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        }
        networkRequest = networkRequestBuilder.build()
        // Registration failures are only logged, so construction still succeeds; the monitor then
        // gets no callbacks and the store is not updated by it.
        connectivityManager?.let { connectivityManager ->
            try {
                // Registers for notifications about networks that match the request.
                connectivityManager.registerNetworkCallback(networkRequest, this)
            } catch (exception: Exception) {
                logger.d(NetworkErrorCode.ERROR_UPDATING_NETWORK_STATE, exception)
            }
        }
    }

    /**
     * Updates the network state based off of what networks are available.
     */
    private fun updateNetworkState() {
        try {
            // A missing service is treated like an empty network list, which reports no internet.
            val allNetworks = connectivityManager?.allNetworks ?: emptyArray()
            // No networks are known, so the App has no internet.
            if (allNetworks.isEmpty()) {
                // Dispatched even if the store already says false.
                store.dispatch(NetworkUpdate.HasInternet(false))
            } else {
                // Dispatches only when the result differs from the stored value, so repeated
                // callbacks for an unchanged state add no store updates.
                val hasInternet = hasInternet(allNetworks)
                // A network is available and the App currently does not have internet
                if (hasInternet && !hasInternetSelector(store.state)) {
                    store.dispatch(NetworkUpdate.HasInternet(true))
                }
                // No network is available and the App currently has internet
                else if (!hasInternet && hasInternetSelector(store.state)) {
                    store.dispatch(NetworkUpdate.HasInternet(false))
                }
            }
        } catch (e: Throwable) {
            logger.d(NetworkErrorCode.ERROR_UPDATING_NETWORK_STATE, e)
        }
    }

    /**
     * @param network A [Network] state
     * @return If the device has access to the internet or not
     */
    private fun isNetworkAvailable(network: Network): Boolean =
        connectivityManager?.getNetworkCapabilities(network)?.let {
            // Any one of these is enough. For example, a Wi-Fi network without
            // NET_CAPABILITY_INTERNET still counts as available.
            val hasInternet = it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val cellular = it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            val wifi = it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val ethernet = it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            val vpn = it.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            hasInternet || wifi || cellular || ethernet || vpn
        } ?: false

    /**
     * @param networks A list of [Network] states
     * @return If the device has access to the internet or not
     */
    private fun hasInternet(networks: Array<Network>): Boolean = networks.any(::isNetworkAvailable)

    /**
     * @return If the device has access to the internet or not
     */
    override fun hasInternet(): Boolean = connectivityManager?.allNetworks?.let { hasInternet(it) }
        ?: hasInternetSelector(store.state)

    /**
     * Called when a network becomes available.
     *
     * @param network Network has become available.
     */
    override fun onNetworkAvailable(network: Network) {
        super.onNetworkAvailable(network)
        // updateNetworkState logs its own failures. This catch keeps any remaining exception from
        // leaving the callback.
        try {
            updateNetworkState()
        } catch (exception: Exception) {
            logger.d(NetworkErrorCode.ERROR_UPDATING_NETWORK_STATE, exception)
        }
    }

    /**
     * Called when the capabilities of a network have changed.
     *
     * @param network The network whose capabilities have changed.
     * @param capabilities The new [NetworkCapabilities] for this network.
     */
    override fun onNetworkCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        super.onNetworkCapabilitiesChanged(network, capabilities)
        try {
            updateNetworkState()
        } catch (exception: Exception) {
            logger.d(NetworkErrorCode.ERROR_UPDATING_NETWORK_STATE, exception)
        }
    }

    /**
     * Called when a network is lost.
     *
     * @param network The [Network] that was lost.
     */
    override fun onNetworkLost(network: Network) {
        super.onNetworkLost(network)
        try {
            updateNetworkState()
        } catch (exception: Exception) {
            logger.d(NetworkErrorCode.ERROR_UPDATING_NETWORK_STATE, exception)
        }
    }

    /**
     * Unregisters this network callback.
     */
    override fun destroy() {
        // After this the monitor no longer updates the store on network changes.
        connectivityManager?.unregisterNetworkCallback(this)
    }
}
