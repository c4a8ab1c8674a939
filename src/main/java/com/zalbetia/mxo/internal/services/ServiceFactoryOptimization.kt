/*
 * Builds the legacy notification manager for the OPTIMIZATION_LEGACY_NOTIFICATION_MANAGER key,
 * giving it the store and the common logger taken from the locator.
 */
package com.zalbetia.mxo.internal.services

import com.zalbetia.mxo.internal.legacy.LegacyNotificationManager
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyOptimization.OPTIMIZATION_LEGACY_NOTIFICATION_MANAGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.STORE
import app.logging2.Logger2
import app.store.Store

internal class ServiceFactoryOptimization(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    /**
     * Unlike the other factories here, this never returns null: a missing or mistyped store or
     * logger is replaced by its DEFAULT, and a new manager is built on each call.
     */
    private fun getNotificationManager(): LegacyNotificationManager =
        LegacyNotificationManager(store = serviceLocator.locate(STORE) as? Store<*> ?: Store.DEFAULT,
            logger = serviceLocator.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)

    override fun create(key: ServiceLocator.Key): Any? =
        when (key as? ServiceLocatorKeyOptimization) {
            OPTIMIZATION_LEGACY_NOTIFICATION_MANAGER -> getNotificationManager()
            null -> null
        }
}
