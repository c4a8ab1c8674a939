/*
 * Puts NetworkRequest.Builder behind an interface so that NetworkMonitor takes the builder as a
 * constructor parameter. create returns a wrapper around a single platform builder.
 */
package network.state

import android.net.NetworkRequest

/**
 * Wrapper around [NetworkRequest.Builder].
 */
interface NetworkRequestBuilder {
    companion object {
        fun create(): NetworkRequestBuilder = object : NetworkRequestBuilder {

            private val builder = NetworkRequest.Builder()

            // The platform builder's return value is discarded, and the wrapper itself is returned
            // so that calls chain on the interface.
            override fun addTransportType(transportType: Int): NetworkRequestBuilder =
                builder.addTransportType(transportType).let { this }

            override fun addCapability(capability: Int): NetworkRequestBuilder =
                builder.addCapability(capability).let { this }

            override fun build(): NetworkRequest = builder.build()
        }
    }

    fun addTransportType(transportType: Int): NetworkRequestBuilder

    fun addCapability(capability: Int): NetworkRequestBuilder

    fun build(): NetworkRequest
}
