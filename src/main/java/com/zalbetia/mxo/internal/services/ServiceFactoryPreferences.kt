/*
 * Creates the two preference-backed services from the locator's Context: a PrefsStore for
 * PREFERENCES, and a Retriever of PrefEntry values for PREFERENCE_ENTRY_DATA_READABLE_SOURCE. Both
 * look up the context first and return null when there is none. The logger falls back to DEFAULT,
 * and for the retriever so does the file factory. Each call builds a fresh object.
 */
package com.zalbetia.mxo.internal.services

import android.content.Context
import android.os.Build
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_FILE_FACTORY
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences.PREFERENCES
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences.PREFERENCE_ENTRY_DATA_READABLE_SOURCE
import app.state.effects.Retriever
import file.factory.FileFactory
import app.logging2.Logger2
import app.prefs.MxoPreferences
import app.prefs.PrefEntry
import app.prefs.PrefsStore
import app.prefs.SharedPrefsSource

internal class ServiceFactoryPreferences(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    private fun getPreferenceEntryDataSource(): Retriever<PrefEntry, PrefEntry.Key>? {
        val context = serviceLocator?.locate(PHONE_CONFIGURATION_CONTEXT) as? Context
        val logger = serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        val fileFactory = serviceLocator?.locate(COMMON_FILE_FACTORY) as? FileFactory
            ?: FileFactory.DEFAULT
        return context
            ?.let {
                // The API level is read from Build.VERSION.SDK_INT when the source is created, so
                // it is the level of the device the code runs on.
                SharedPrefsSource(
                    apiLevel = Build.VERSION.SDK_INT,
                    context = it,
                    logger = logger,
                    fileFactory = fileFactory)
            }
    }

    private fun getPreferences(): PrefsStore? {
        val context = serviceLocator?.locate(PHONE_CONFIGURATION_CONTEXT) as? Context
        val logger = serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        return context
            ?.let {
                // Needs only the context and the logger; unlike the entry source, it takes no file
                // factory and no API level.
                MxoPreferences(
                    it, logger)
            }
    }

    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyPreferences) {
        PREFERENCES -> getPreferences()

        PREFERENCE_ENTRY_DATA_READABLE_SOURCE -> getPreferenceEntryDataSource()

        null -> null
    }
}
