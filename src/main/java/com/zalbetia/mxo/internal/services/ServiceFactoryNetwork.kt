/*
 * Builds the network-connection service for the service locator. For NETWORK_CONNECTION,
 * getNetworkConnection takes the context, flow store and logger from the same locator and uses
 * them to build a NetworkMonitor. If no Context is found, no monitor is built and null is
 * returned. A missing store or logger falls back to its DEFAULT instance.
 */
package com.zalbetia.mxo.internal.services

import android.content.Context
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyNetwork.NETWORK_CONNECTION
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.FLOW_STORE
import app.logging2.Logger2
import network.state.InternetStatus
import network.state.NetworkMonitor
import app.store.MapState
import app.store.StoreApi

internal class ServiceFactoryNetwork(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    private fun getNetworkConnection(): InternetStatus? {
        val context = serviceLocator?.locate(PHONE_CONFIGURATION_CONTEXT) as? Context
        val store = (serviceLocator?.locate(FLOW_STORE) as? StoreApi<MapState>) ?: StoreApi.DEFAULT
        val logger = serviceLocator?.locate(COMMON_LOGGER) as? Logger2
            ?: Logger2.DEFAULT

        return context?.let {
            NetworkMonitor(
                context = context,
                store = store,
                logger = logger
            )
        }
    }

    /**
     * A key of any other type fails the safe cast and takes the null branch, so this factory
     * answers only its own key.
     */
    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyNetwork) {
        NETWORK_CONNECTION -> getNetworkConnection()
        null -> null
    }
}
