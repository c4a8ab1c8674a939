/*
 * Builds the legacy interaction services from the service locator. The ActivityLifecycleTracker
 * located under LEGACY_MXO_CONTEXT is built from the session activity map, the store and the
 * logger. It is returned as is for the runtime web cache and all-interactions keys, and its
 * current delegate serves the on-screen key. Building the tracker needs the on-screen interactions
 * manager, which is the SessionActivityMap object itself. So every other key depends on that one
 * resolving.
 */
package com.zalbetia.mxo.internal.services

import android.annotation.SuppressLint
import android.app.Activity
import app.interaction.exchange.SessionActivityMap
import app.interaction.exchange.TagStore
import app.interaction.exchange.ViewTagStore
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.legacy.ActivityLifecycleTracker

@SuppressLint("VisibleForTests")
public class ServiceFactoryLegacy(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    private fun getAllInteractions(): ViewTagStore? {
        return serviceLocator.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker
    }

    private fun getOnScreenInteractions(): ViewTagStore? {
        // The safe call yields null when no tracker is located; otherwise the result is whatever
        // getCurrentDelegate returns.
        return (serviceLocator.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker)?.getCurrentDelegate()
    }

    private fun getRuntimeWebCache(): TagStore? {
        return serviceLocator.locate(ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker
    }

    private fun getThunderheadContext(): ActivityLifecycleTracker? {

        // Without a map of activities to view tag stores the tracker is not built and null is
        // returned. The logger and store fall back to defaults.
        val sessionActivityMap = serviceLocator.locate(ServiceLocatorKeyLegacy.LEGACY_ONSCREEN_INTERACTIONS_MANAGER) as? MutableMap<Activity, ViewTagStore> ?: return null

        val logger: Logger2 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ?: Logger2.NO_OP

        val store: Store<MapState> = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
            ?: Store.DEFAULT

        return ActivityLifecycleTracker(
            store,
            sessionActivityMap,
            logger
        )
    }

    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyLegacy) {
        ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT -> getThunderheadContext()
        ServiceLocatorKeyLegacy.LEGACY_INTERACTIONS_RUNTIME_WEB_CACHE -> getRuntimeWebCache()
        // The SessionActivityMap object is returned directly, with no builder and no dependencies.
        ServiceLocatorKeyLegacy.LEGACY_ONSCREEN_INTERACTIONS_MANAGER -> SessionActivityMap
        ServiceLocatorKeyLegacy.LEGACY_ONSCREEN_INTERACTIONS -> getOnScreenInteractions()
        ServiceLocatorKeyLegacy.LEGACY_ALL_INTERACTIONS -> getAllInteractions()
        null -> null
    }
}
