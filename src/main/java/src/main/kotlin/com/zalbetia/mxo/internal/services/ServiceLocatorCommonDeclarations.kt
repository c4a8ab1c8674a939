/*
 * Exposes shared services as extension properties on a nullable ServiceLocator, so callers can
 * read them even when no locator exists. Each getter asks locate for one key and narrows the
 * result with a safe cast, so a null receiver, an absent key and an object of the wrong class all
 * end the same way. Some getters then fall back to a built-in default and never return null, while
 * the rest return null.
 */
package com.zalbetia.mxo.internal.services

import app.dispatchers.DispatcherProvider
import app.state.effects.Retriever
import app.encoding.Base64Codec
import file.factory.FileFactory
import file.factory.FileWriterFactory
import http.RequestFactory
import json.JsonFormat
import app.resources4.StringLookup
import app.logging2.Logger2
import network.state.InternetStatus
import optout.OptOutService
import app.prefs.PrefEntry
import app.prefs.PrefsStore
import security.ssl.SslUpdater
import app.serialization.createJson
import upgrade.Upgrade
import app.work.WorkManager

/**
 * Falls back to the Base64Codec object itself, so this never yields null.
 */
val ServiceLocator?.base64: Base64Codec
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_BASE_64) as? Base64Codec ?: Base64Codec

val ServiceLocator?.commonJsonFormat: JsonFormat
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_SERIALIZATION_JSON) as? JsonFormat ?: createJson()

val ServiceLocator?.coroutineDispatchers: DispatcherProvider
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
        ?: DispatcherProvider.DEFAULT

val ServiceLocator?.fileFactory: FileFactory
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_FILE_FACTORY) as? FileFactory
        ?: FileFactory.DEFAULT

val ServiceLocator?.fileWriterFactory: FileWriterFactory
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_FILE_WRITER_FACTORY) as? FileWriterFactory
        ?: FileWriterFactory.DEFAULT

/**
 * Unlike the getters above, this one and those after it have no fallback: any miss gives null to
 * the caller.
 */
val ServiceLocator?.httpURLFactory: RequestFactory?
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_HTTP_URL_FACTORY) as? RequestFactory

val ServiceLocator?.localization: StringLookup?
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_LOCALIZATION) as? StringLookup

val ServiceLocator?.logger: Logger2
    get() = this?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT

val ServiceLocator?.networkConnection: InternetStatus?
    get() = this?.locate(ServiceLocatorKeyNetwork.NETWORK_CONNECTION) as? InternetStatus

internal val ServiceLocator?.optOut: OptOutService?
    get() = this?.locate(ServiceLocatorKeyOptOut.OPT_OUT) as? OptOutService

/**
 * The cast checks only the Retriever class, because its type arguments are erased at run time and
 * are not verified.
 */
val ServiceLocator?.preferenceEntryDataReadableDataSource: Retriever<PrefEntry, PrefEntry.Key>?
    get() = this?.locate(ServiceLocatorKeyPreferences.PREFERENCE_ENTRY_DATA_READABLE_SOURCE) as? Retriever<PrefEntry, PrefEntry.Key>

val ServiceLocator?.preferences: PrefsStore?
    get() = this?.locate(ServiceLocatorKeyPreferences.PREFERENCES) as? PrefsStore

val ServiceLocator?.securityManager: SslUpdater?
    get() = this?.locate(ServiceLocatorKeySecurity.SECURITY) as? SslUpdater

/**
 * The key is ServiceLocatorKeyUpgrade itself rather than one of its members, and false is passed
 * as a second argument that the other getters omit.
 */
val ServiceLocator?.upgrade: Upgrade?
    get() = this?.locate(ServiceLocatorKeyUpgrade, false) as? Upgrade

val ServiceLocator?.workManager: WorkManager?
    get() = this?.locate(ServiceLocatorKeyWork.WORK_MANAGER) as? WorkManager
