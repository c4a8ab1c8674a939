/*
 * Serves the platform-facing objects this factory owns: the Context it was built with, and two
 * callback objects that are given the store. The state binder is a ConfigChangeListener, and the
 * lifecycle binder is an ActivityLifecycleDispatcher gated by canDispatch. Both take the store and
 * logger from the locator and fall back to DEFAULT when either is missing. Other factories look up
 * PHONE_CONFIGURATION_CONTEXT through the locator and return null when it is absent, so they
 * depend on this one.
 */
package com.zalbetia.mxo.internal.services

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.Context
import activitylifecycle.ActivityLifecycleDispatcher
import com.zalbetia.mxo.internal.legacy.isExcluded
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_ACTIVITY_LIFECYCLE_STATE_BINDER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_STATE_BINDER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.STORE
import app.config3.ConfigChangeListener
import app.logging2.Logger2
import app.store.MapState
import app.store.Store

internal class ServiceFactoryPhoneConfiguration(private val context: Context,
                                                private val serviceLocator: ServiceLocator
) : ServiceLocator.ServiceFactory {

    // Lifecycle events are only dispatched for activities that are not excluded.
    private val canDispatch: (Activity) -> Boolean =
        { activityInstance -> !isExcluded(activityInstance) }

    /**
     * Each call builds a new dispatcher. The single canDispatch lambda is shared by all of them,
     * so every dispatcher applies the same isExcluded check.
     */
    private fun getLifecycleBinder(): Application.ActivityLifecycleCallbacks? =
        ActivityLifecycleDispatcher(
            store = serviceLocator?.locate(STORE) as? Store<MapState> ?: Store.DEFAULT,
            logger = serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT,
            canDispatch = canDispatch)

    private fun getPhoneConfigBinder(): ComponentCallbacks2? =
        ConfigChangeListener(
            store = serviceLocator?.locate(STORE) as? Store<MapState> ?: Store.DEFAULT,
            logger = serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)

    override fun create(key: ServiceLocator.Key): Any? =
        when (key as? ServiceLocatorKeyPhoneConfiguration) {
            PHONE_CONFIGURATION_STATE_BINDER -> getPhoneConfigBinder()

            PHONE_CONFIGURATION_ACTIVITY_LIFECYCLE_STATE_BINDER -> getLifecycleBinder()

            // The constructor's context is returned as is, so every lookup of this key yields the
            // same instance.
            PHONE_CONFIGURATION_CONTEXT -> context

            null -> null
        }
}
