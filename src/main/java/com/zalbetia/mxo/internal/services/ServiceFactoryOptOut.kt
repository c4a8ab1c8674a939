/*
 * Supplies the opt-out service for the OPT_OUT key by wrapping the PrefsStore found under
 * PREFERENCES in an OptOutSharedPreferences. It returns null when no PrefsStore is registered or a
 * foreign key is passed.
 */
package com.zalbetia.mxo.internal.services

import com.zalbetia.mxo.internal.services.ServiceLocatorKeyOptOut.OPT_OUT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences.PREFERENCES
import optout.OptOutService
import optout.OptOutSharedPreferences
import app.prefs.PrefsStore

internal class ServiceFactoryOptOut(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    private fun getOptOut(): OptOutService? =
        (serviceLocator?.locate(PREFERENCES) as? PrefsStore)
            ?.let { prefs -> OptOutSharedPreferences(prefs) }

    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyOptOut) {
        OPT_OUT -> getOptOut()
        null -> null
    }
}
