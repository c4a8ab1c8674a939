/*
 * Produces the SSL updater for the SECURITY key by building an SslProviderInstaller from the
 * locator's Context and logger.
 */
package com.zalbetia.mxo.internal.services

import android.content.Context
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySecurity.SECURITY
import app.logging2.Logger2
import security.ssl.SslProviderInstaller
import security.ssl.SslUpdater

internal class ServiceFactorySecurity(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    private fun getSecurityManager(): SslUpdater? {
        val logger = serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        // The logger is resolved before the context is checked, but only a located Context leads
        // to an installer. A missing context yields null rather than an installer built without
        // one.
        return (serviceLocator?.locate(PHONE_CONFIGURATION_CONTEXT) as? Context)
            ?.let { context ->
                SslProviderInstaller(
                    context, logger)
            }
    }

    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeySecurity) {
        SECURITY -> getSecurityManager()
        null -> null
    }
}
