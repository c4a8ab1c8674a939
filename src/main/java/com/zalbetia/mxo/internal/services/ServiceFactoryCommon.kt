package com.zalbetia.mxo.internal.services

import android.content.Context
import app.dispatchers.DispatcherProvider
import app.encoding.Base64Codec
import app.logging2.CompositeLogger
import app.network.http.UrlRequestFactory
import app.resources4.ContextStringLookup
import app.serialization.createJson
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_BASE_64
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_FILE_FACTORY
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_FILE_WRITER_FACTORY
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_HTTP_URL_FACTORY
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOCALIZATION
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_SERIALIZATION_JSON
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPhoneConfiguration.PHONE_CONFIGURATION_CONTEXT
import file.factory.FileFactory
import file.factory.FileWriterFactory

/**
 * Builds the services every part of the SDK uses. The localization needs the Context that the
 * phone configuration factory serves. Any other key yields null.
 */
internal class ServiceFactoryCommon(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    override fun create(key: ServiceLocator.Key): Any? = when (key) {
        COMMON_LOGGER -> CompositeLogger
        COMMON_COROUTINE_DISPATCHERS -> DispatcherProvider.DEFAULT
        COMMON_FILE_FACTORY -> FileFactory.DEFAULT
        COMMON_FILE_WRITER_FACTORY -> FileWriterFactory.DEFAULT
        COMMON_SERIALIZATION_JSON -> createJson()
        COMMON_BASE_64 -> Base64Codec.DEFAULT
        COMMON_HTTP_URL_FACTORY -> UrlRequestFactory
        COMMON_LOCALIZATION -> (serviceLocator.locate(PHONE_CONFIGURATION_CONTEXT) as? Context)?.let {
            ContextStringLookup(it, CompositeLogger)
        }
        else -> null
    }
}
