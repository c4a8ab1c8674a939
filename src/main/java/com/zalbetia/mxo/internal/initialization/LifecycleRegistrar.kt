package com.zalbetia.mxo.internal.initialization

import android.app.Application
import android.content.ComponentCallbacks
import android.content.Context
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration

/**
 * Registers the SDK's lifecycle callbacks with the application once the locator and [store] are
 * set up: the store's activity lifecycle dispatcher, the phone configuration listener and the
 * legacy activity tracker and the deep link handler, each as the service locator builds it.
 */
internal object LifecycleRegistrar {

    fun registerCallbacks(context: Context, store: Store<MapState>, logger: Logger2) {
        val application = context.applicationContext as? Application ?: context as? Application
        if (application == null) {
            logger.warn { "No application found to register lifecycle callbacks with" }
            return
        }
        val locator = ServiceLocator.instance
        listOf(
            ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_ACTIVITY_LIFECYCLE_STATE_BINDER,
            ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT,
            ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_DEEP_LINK_HANDLER,
        ).forEach { key ->
            (locator?.locate(key) as? Application.ActivityLifecycleCallbacks)
                ?.let(application::registerActivityLifecycleCallbacks)
                ?: logger.warn { "Could not register activity lifecycle callbacks of $key" }
        }
        (locator?.locate(ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_STATE_BINDER) as? ComponentCallbacks)
            ?.let(application::registerComponentCallbacks)
            ?: logger.warn { "Could not register configuration callbacks" }
    }
}
