package com.zalbetia.mxo.internal.services

import android.content.Context

/**
 * ServiceLocatorAndroid's factories, behind the Context that ServiceFactoryPhoneConfiguration
 * serves once part B's start-up (its lifecycle dispatcher and config listener) is in the build.
 */
internal fun sdkLocator(context: Context): ServiceLocator = object : ServiceLocator() {
    init {
        factories += ServiceFactory { key ->
            if (key == ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT) context else null
        }
        factories += listOf(
            ServiceFactoryCommon(this),
            ServiceFactoryStateStore(this),
            ServiceFactorySQL(this),
            ServiceFactoryPreferences(this),
            ServiceFactoryWork(this),
            ServiceFactoryUpgrade(this),
            ServiceFactoryOptOut(this),
        )
    }
}
