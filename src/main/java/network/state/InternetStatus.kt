package network.state

/**
 * Tells whether the device can reach the internet; the network connection service answers it.
 */
interface InternetStatus {
    fun hasInternet(): Boolean
}
