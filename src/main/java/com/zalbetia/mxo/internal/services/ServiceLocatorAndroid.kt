package com.zalbetia.mxo.internal.services

import android.content.Context

/**
 * The SDK's locator on Android, with the factories of the key groups registered in order.
 */
class ServiceLocatorAndroid(context: Context) : ServiceLocator() {

    init {
        factories += listOf(
            ServiceFactoryCommon(this),
            ServiceFactoryStateStore(this),
            ServiceFactorySQL(this),
            ServiceFactoryPreferences(this),
            ServiceFactoryWork(this),
            ServiceFactoryUpgrade(this),
            ServiceFactorySecurity(this),
            ServiceFactoryNetwork(this),
            ServiceFactoryOptOut(this),
            ServiceFactoryPhoneConfiguration(context, this),
            ServiceFactoryDesignTime(this),
            ServiceFactoryInteractionMap(this),
            ServiceFactoryRuntime(this),
            ServiceFactoryIdentity(this),
            ServiceFactoryLegacy(this),
            ServiceFactoryOptimization(this),
        )
    }
}
