/*
 * Returns every address the platform resolver finds for a host name, and throws
 * UnknownHostException when it finds none.
 */
package app.network.http

import java.net.InetAddress
import java.net.UnknownHostException

class HostResolver() {

    @Throws(UnknownHostException::class)
    fun lookup(hostname: String): List<InetAddress> {
        return InetAddress.getAllByName(hostname).toList()
    }
}
