package com.zalbetia.mxo.internal.services

import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands out the SDK's services by key. A service is built by the first registered factory that
 * answers its key, on its first lookup, and is then kept until it is unregistered.
 */
open class ServiceLocator {

    /** A service's key; each group of keys is answered by one factory. */
    interface Key

    /** Builds the service for a key of its group, and returns null for any other key. */
    fun interface ServiceFactory {
        fun create(key: Key): Any?
    }

    /** The registered factories, asked in order. */
    protected val factories: MutableList<ServiceFactory> = CopyOnWriteArrayList()

    private val services = ConcurrentHashMap<Key, Any>()

    /**
     * Returns the service for [key], or null when no factory builds one. A lookup that is not
     * [optional] logs the missing service.
     */
    fun locate(key: Key, optional: Boolean = true): Any? {
        val service = services[key] ?: synchronized(services) {
            services[key] ?: factories.firstNotNullOfOrNull { it.create(key) }?.also { services[key] = it }
        }
        if (service == null && !optional) {
            (locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                .log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, key.toString())
        }
        return service
    }

    inline fun <reified T> locate(key: Key): T? = locate(key, true) as? T

    /** Drops the services of [keys]; their next lookup builds them anew. */
    fun unregister(keys: Collection<Key>) {
        synchronized(services) {
            keys.forEach { services.remove(it) }
        }
    }

    companion object {

        /** The SDK's locator, set when the SDK starts. */
        @get:JvmName("currentInstance")
        var instance: ServiceLocator? = null

        @JvmStatic
        fun getInstance(): ServiceLocator? = instance
    }
}
