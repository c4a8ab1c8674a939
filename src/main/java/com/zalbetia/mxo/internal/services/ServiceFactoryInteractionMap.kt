/*
 * Builds the interaction-map services on demand from dependencies found through the service
 * locator: an HTTP client, a preferences-backed local source and a work-scheduled remote source.
 * create maps each interaction-map key to its builder. The remote source looks up the HTTP client
 * under its own key, so that client must be resolvable first. It also needs a work manager and a
 * server config in the store state, and it yields null if any of them is missing. Missing loggers,
 * dispatchers, stores and JSON formats fall back to defaults instead.
 */
package com.zalbetia.mxo.internal.services

import app.config.ConfigSelectors
import app.dispatchers.DispatcherProvider
import app.http.retrofit.ServiceCreatorFactory
import app.logging2.Logger2
import app.network.http.newClient
import app.prefs.PrefsStore
import app.serialization.createJson
import json.JsonFormat
import json.JsonFormatConfigurer
import app.state.effects.Retriever
import app.state.effects.Updater
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.work.WorkManager
import app.net.headers.AcceptUtf8Plugin
import app.net.headers.ContentTypeUtf8Plugin
import app.net.headers.JsonHeaderDefaults
import http.TypedValueHolder
import interactionmap.InteractionMap
import interactionmap.InteractionMapDataSourceKey
import interactionmap.InteractionMapPreferencesWritableDataSource
import interactionmap.InteractionMapRetrofitReadableSource
import interactionmap.InteractionMapService
import interactionmap.InteractionMapWorkDatasource
import java.util.concurrent.TimeUnit
import telemetry.TelemetryApiFactory

public class ServiceFactoryInteractionMap(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {

    /**
     * Each call builds a new client with 5-second connect, read, write and call timeouts and a
     * 5-second poll interval. The store is located only so the telemetry interceptor can be
     * created from it.
     */
    private fun getHttpClient(): TypedValueHolder {
        val logger: Logger2 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ?: Logger2.NO_OP

        val coroutineDispatchers: DispatcherProvider = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
            ?: DispatcherProvider.DEFAULT

        val store: Store<MapState> = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
            ?: Store.DEFAULT

        return newClient(
            logger,
            coroutineDispatchers
        ) {
            setLogger(logger)
            connectTimeout(5L, TimeUnit.SECONDS)
            readTimeout(5L, TimeUnit.SECONDS)
            writeTimeout(5L, TimeUnit.SECONDS)
            setCallTimeout(5L, TimeUnit.SECONDS)
            setPollInterval(5L, TimeUnit.SECONDS)
            // The three header plugins are added first and the telemetry interceptor last, in this
            // order.
            addInterceptor(JsonHeaderDefaults.createPlugin())
            addInterceptor(ContentTypeUtf8Plugin.createPlugin())
            addInterceptor(AcceptUtf8Plugin.createPlugin())
            addInterceptor(TelemetryApiFactory.createApi(store))
        }
    }

    /**
     * Returns null when no PrefsStore is registered, since the writable source cannot be built
     * without it. The logger and JSON format are optional and fall back to defaults.
     */
    private fun getLocalSource(): Updater<InteractionMap?, InteractionMapDataSourceKey>? {

        val preferences = serviceLocator.locate(ServiceLocatorKeyPreferences.PREFERENCES) as? PrefsStore ?: return null

        val logger: Logger2 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ?: Logger2.NO_OP

        // Without a registered format, a default one is built from createJson with an empty
        // configure block.
        val jsonFormat: JsonFormat = serviceLocator.locate(ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT) as? JsonFormat ?: JsonFormatConfigurer.configure(
            base = createJson(),
            configure = {}
        )

        return InteractionMapPreferencesWritableDataSource(
            preferences = preferences,
            jsonFormat = jsonFormat,
            logger = logger
        )
    }

    /**
     * Returns null at the first missing prerequisite, checked in this order: the work manager, the
     * interaction-map HTTP client, and a server config in the current store state.
     */
    private fun getRemoteSource(): Retriever<InteractionMap?, InteractionMapDataSourceKey>? {

        val workManager = serviceLocator.locate(ServiceLocatorKeyWork.WORK_MANAGER) as? WorkManager ?: return null

        val httpClient = serviceLocator.locate(ServiceLocatorKeyInteractionMap.INTERACTION_MAP_HTTP_CLIENT) as? TypedValueHolder ?: return null

        val logger: Logger2 = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ?: Logger2.NO_OP

        val getServerConfig = ConfigSelectors.serverConfig
        val store: Store<MapState> = serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
            ?: Store.DEFAULT

        // The base URL comes from this config, read once from the store state when the source is
        // built.
        val thinstance = getServerConfig(store.state) ?: return null

        val jsonFormat: JsonFormat = serviceLocator.locate(ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT) as? JsonFormat ?: JsonFormatConfigurer.configure(
            base = createJson(),
            configure = {}
        )

        // URL conversion and service creation may throw. An MxoException is logged with its system
        // code, cause and message parameters. Any other throwable is dropped without logging. Both
        // cases leave remoteSource null.
        val remoteSource = try {
            thinstance.value.toURL().let { url ->
                val serviceCreator = ServiceCreatorFactory.createServiceCreator(
                    url,
                    httpClient,
                    jsonFormat = jsonFormat,
                    logger = logger
                )

                // A null service creator or a null service also leaves remoteSource null.
                serviceCreator?.createService(InteractionMapService::class.java)?.let {
                    InteractionMapRetrofitReadableSource(
                        api = it,
                        logger = logger
                    )
                }
            }
        } catch (e: MxoException) {
            logger.error(e.systemCode, e.cause, e.messageParams)
            null
        } catch (e: Throwable) {
            // Any other failure leaves the remote source unavailable.
            null
        }

        remoteSource ?: return null

        // The readable source is not returned directly. It is wrapped together with the work
        // manager and the logger.
        return InteractionMapWorkDatasource(
            readableSource = remoteSource,
            workManager = workManager,
            logger = logger
        )
    }

    /**
     * A key of any other type casts to null and yields null. A matched key also yields null when
     * its builder lacks a required dependency.
     */
    override fun create(key: ServiceLocator.Key): Any? = when (key as? ServiceLocatorKeyInteractionMap) {
        ServiceLocatorKeyInteractionMap.INTERACTION_MAP_LOCAL_SOURCE -> getLocalSource()
        ServiceLocatorKeyInteractionMap.INTERACTION_MAP_REMOTE_SOURCE -> getRemoteSource()
        ServiceLocatorKeyInteractionMap.INTERACTION_MAP_HTTP_CLIENT -> getHttpClient()
        null -> null
    }
}
