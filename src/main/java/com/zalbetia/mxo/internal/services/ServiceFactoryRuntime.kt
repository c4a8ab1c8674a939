package com.zalbetia.mxo.internal.services

import android.annotation.SuppressLint
import android.database.sqlite.SQLiteDatabase
import com.zalbetia.mxo.internal.identity.transfer.TransferStateChecker
import com.zalbetia.mxo.internal.legacy.ActivityLifecycleTracker
import com.zalbetia.mxo.internal.legacy.LegacyElementsPath
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_BASE_64
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_SERIALIZATION_JSON
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyNetwork.NETWORK_CONNECTION
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_DATA_WRITABLE_DATASOURCE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_TIME_WRITABLE_DATASOURCE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_FRAGMENT_LOCATOR_ANDROID_X
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_FRAGMENT_LOCATOR_PLATFORM
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTIONS_ELEMENTS_PATH
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_DELAYER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_HTTP_API
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_HTTP_CLIENT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_NOTIFIER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_WEB_CHROME_CLIENT_HANDLER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_WEB_VIEW_DISABLED
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_LEGACY_ACTIVITY_INTERACTIONS
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_RESOURCE_DATA_SOURCE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_RESOURCE_DATA_SOURCE_HTTP_CLIENT
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_TELEMETRY
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_WEB_VIEW_INJECTOR
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySQL.SQL_WRITEABLE_DATABASE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.FLOW_STORE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.STORE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyWork.WORK_MANAGER
import app.config.ConfigSelectors
import app.dispatchers.DispatcherProvider
import app.encoding.Base64Codec
import app.interaction.exchange.DelayedInteractionDao
import app.interaction.exchange.InteractionApi
import app.interaction.exchange.createJsonMimeTypeInterceptor
import app.interaction.exchange.InteractionCounter
import app.interaction.exchange.InteractionExchange
import app.interaction.exchange.InteractionExchangeAutomaticEnabled
import app.interaction.exchange.InteractionExchangeDelayed
import app.interaction.exchange.InteractionExchangeDelayer
import app.interaction.exchange.InteractionExchangeHttpApi
import app.interaction.exchange.InteractionExchangeInteractionMapValidator
import app.interaction.exchange.InteractionExchangeLazyHttpApi
import app.interaction.exchange.InteractionExchangeNotifierDefaultContext
import app.interaction.exchange.InteractionExchangeRetrofit
import app.interaction.exchange.InteractionExchangeTid
import app.interaction.exchange.InteractionExchangeValidator
import app.interaction.exchange.InteractionExchangeWork
import app.interaction.exchange.OptOutInteractionExchange
import app.interaction.exchange.PropertiesInteractionExchange
import app.interaction.exchange.ViewTagStore
import app.net.headers.AcceptUtf8Plugin
import app.net.headers.ContentTypeUtf8Plugin
import app.net.headers.JsonHeaderDefaults
import http.TypedValueHolder
import app.network.http.newClient
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.plus
import kotlinx.serialization.modules.polymorphic
import interactionmap.InteractionMap
import interactionmap.InteractionMapImpl
import app.logging2.Logger2
import network.state.InternetStatus
import app.oauth.OAuthInterceptorFactory
import app.runtime.ResourceDataSource
import app.runtime.ResourceDataSourceHttp
import app.serialization.createJson
import app.http.retrofit.ServiceCreatorFactory
import app.store.MapState as State
import app.store.Store
import app.store.StoreApi
import telemetry.StoreTelemetryReporter
import telemetry.TelemetryApiFactory
import app.webview.GuardedWebViewInjector
import app.webview.LoggingClientWrapper
import app.webview.WebViewAttachListener
import app.webview.WebViewInjector
import app.work.WorkManager
import java.util.concurrent.TimeUnit

class ServiceFactoryRuntime(private val serviceLocator: ServiceLocator) :
    ServiceLocator.ServiceFactory {

    override fun create(key: ServiceLocator.Key): Any? {
        // Keys from other groups yield null so that another factory can handle them, as do the
        // runtime keys whose services are not built here (app install, fragment locators).
        return when (key as? ServiceLocatorKeyRuntime) {
            null -> null
            RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE -> getDelayedInteractionEntityDataSource()
            // Throughout this factory, a missing logger falls back to Logger2.DEFAULT and a
            // missing store falls back to Store.DEFAULT. A missing collaborator without such a
            // default makes the service null.
            RUNTIME_INTERACTION_EXCHANGE -> getExchange()
            RUNTIME_INTERACTION_EXCHANGE_DELAYER -> getDelayerExchange()
            RUNTIME_INTERACTION_EXCHANGE_HTTP_API -> getInteractionExchangeHttpApi()
            RUNTIME_INTERACTION_EXCHANGE_HTTP_CLIENT -> getClient()
            RUNTIME_INTERACTION_EXCHANGE_NOTIFIER -> getInteractionExchangeNotifier()
            RUNTIME_INTERACTIONS_ELEMENTS_PATH -> LegacyElementsPath.elementsPath()
            RUNTIME_INTERACTION_WEB_CHROME_CLIENT_HANDLER -> LoggingClientWrapper(
                this.serviceLocator.locate<Any>(key = COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            )
            // The State type argument is erased at runtime, so `as? Store<State>` only checks that
            // the value is a Store.
            RUNTIME_INTERACTION_WEB_VIEW_DISABLED -> TransferStateChecker(
                store = this.serviceLocator.locate<Any>(key = STORE) as? Store<State> ?: Store.DEFAULT,
                logger = this.serviceLocator.locate<Any>(key = COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            )
            RUNTIME_JSON_FORMAT -> getJsonFormat()
            RUNTIME_LEGACY_ACTIVITY_INTERACTIONS -> getLegacyInteractions()
            RUNTIME_RESOURCE_DATA_SOURCE -> getResourceDataSource()
            RUNTIME_RESOURCE_DATA_SOURCE_HTTP_CLIENT -> getResourceDataSourceHttpClient()
            // This returns StoreTelemetryReporter itself rather than a new instance.
            RUNTIME_TELEMETRY -> StoreTelemetryReporter
            RUNTIME_WEB_VIEW_INJECTOR -> getWebviewInjector()
            else -> null
        }
    }

    /**
     * This returns the legacy context only when it is an ActivityLifecycleTracker, which is used
     * here as a ViewTagStore. Any other value gives null.
     */
    @SuppressLint("VisibleForTests")
    private fun getLegacyInteractions(): ViewTagStore? {
        return this.serviceLocator.locate<Any>(LEGACY_MXO_CONTEXT) as? ActivityLifecycleTracker
    }

    private fun getClient() =
        serviceLocator.locate<Any>(
            key = COMMON_LOGGER
        ).let {
            it as? Logger2 ?: Logger2.DEFAULT
        }.let { logger ->
            this.serviceLocator.locate<Any>(COMMON_COROUTINE_DISPATCHERS).let {
                it as? DispatcherProvider ?: DispatcherProvider.DEFAULT
            }.let { dispatchers ->
                this.serviceLocator.locate<Any>(
                    key = STORE
                ).let {
                    it as? Store<State> ?: Store.DEFAULT
                }.let { store ->
                    val (id, secret) = ConfigSelectors.consumerCredentials().invoke(store.state)
                    // The HTTP client is built only when both consumer credentials are non-empty.
                    // Otherwise this returns null, and getInteractionExchangeHttpApi also returns
                    // null. The credentials are read from the store state at the moment of
                    // creation.
                    if (id.isNotEmpty() && secret.isNotEmpty()) {
                        // Connect, read, write and whole-call timeouts are each 10 seconds, and
                        // pings are sent every 10 seconds. The OAuth interceptor is added last,
                        // after the store and telemetry interceptors.
                        newClient(
                            logger = logger,
                            coroutineDispatchers = dispatchers,
                            block = {
                                setLogger(logger)
                                connectTimeout(timeout = 10L, unit = TimeUnit.SECONDS)
                                readTimeout(timeout = 10L, unit = TimeUnit.SECONDS)
                                writeTimeout(timeout = 10L, unit = TimeUnit.SECONDS)
                                setCallTimeout(timeout = 10L, unit = TimeUnit.SECONDS)
                                setPollInterval(interval = 10L, unit = TimeUnit.SECONDS)
                                addInterceptor(JsonHeaderDefaults.createPlugin())
                                addInterceptor(ContentTypeUtf8Plugin.createPlugin())
                                addInterceptor(AcceptUtf8Plugin.createPlugin())
                                addInterceptor(createJsonMimeTypeInterceptor())
                                addInterceptor(TelemetryApiFactory.createApi(store = store))
                                addInterceptor(OAuthInterceptorFactory.createInterceptor(id, secret))
                            }
                        )
                    } else {
                        null
                    }
                }
            }
        }

    /**
     * This never returns null. A missing flow store falls back to StoreApi.EMPTY_STORE, and the
     * shared WebViewInjector is wrapped in GuardedWebViewInjector.
     */
    private fun getWebviewInjector(): WebViewAttachListener =
        this.serviceLocator.locate<Any>(
            key = FLOW_STORE
        ).let {
            it as? StoreApi<State> ?: StoreApi.EMPTY_STORE
        }.let { store ->
            GuardedWebViewInjector(
                webViewInjector = WebViewInjector,
                store = store,
                logger = this.serviceLocator.locate<Any>(key = COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            )
        }

    /**
     * Unlike the interaction exchange client, this one needs no credentials and sets no timeouts
     * or interceptors beyond logging. It is always built.
     */
    private fun getResourceDataSourceHttpClient() =
        this.serviceLocator.locate<Any>(
            key = COMMON_LOGGER
        ).let {
            it as? Logger2 ?: Logger2.DEFAULT
        }.let { logger ->
            this.serviceLocator.locate<Any>(COMMON_COROUTINE_DISPATCHERS).let {
                it as? DispatcherProvider ?: DispatcherProvider.DEFAULT
            }.let { dispatchers ->
                newClient(
                    logger = logger,
                    coroutineDispatchers = dispatchers,
                    block = {
                        setLogger(logger)
                    }
                )
            }
        }

    /**
     * The delayed-interaction data source and the delayer exchange are both required, and a
     * missing one gives null. The delayer is wrapped in InteractionExchangeDelayed, and that is
     * wrapped in a notifier that uses the located dispatchers.
     */
    private fun getExchange() =
        this.serviceLocator.locate<Any>(
            key = STORE
        ).let {
            it as? Store<State> ?: Store.DEFAULT
        }.let { store ->
            this.serviceLocator.locate<Any>(
                key = RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE
            ).let {
                // The DAO registered under this key is used here only through its
                // InteractionCounter type.
                it as? InteractionCounter
            }?.let { dataSource ->
                this.serviceLocator.locate<Any>(
                    key = RUNTIME_INTERACTION_EXCHANGE_DELAYER
                ).let {
                    it as? InteractionExchange
                }?.let { delayer ->
                    this.serviceLocator.locate<Any>(
                        key = COMMON_LOGGER
                    ).let {
                        it as? Logger2 ?: Logger2.DEFAULT
                    }.let { logger ->
                        InteractionExchangeDelayed(
                            exchange = delayer,
                            dataSource = dataSource,
                            store = store,
                            logger = logger
                        ).let { exchange ->
                            this.serviceLocator.locate<Any>(
                                key = COMMON_COROUTINE_DISPATCHERS
                            ).let {
                                it as? DispatcherProvider ?: DispatcherProvider.DEFAULT
                            }.let { dispatchers ->
                                InteractionExchangeNotifierDefaultContext(
                                    contexts = dispatchers,
                                    exchange = exchange,
                                    logger = logger
                                )
                            }
                        }
                    }
                }
            }
        }

    /**
     * This returns the exchange registered under RUNTIME_INTERACTION_EXCHANGE only when it also
     * implements InteractionExchangeHttpApi. Otherwise it returns null.
     */
    private fun getInteractionExchangeNotifier(): InteractionExchangeHttpApi? =
        this.serviceLocator.locate<Any>(
            RUNTIME_INTERACTION_EXCHANGE
        ).let {
            it as? InteractionExchange
        } as? InteractionExchangeHttpApi

    /**
     * Each layer takes the previous one as its exchange. OptOutInteractionExchange is the
     * outermost layer and InteractionExchangeLazyHttpApi the innermost, so a layer added lower in
     * this chain sits further from the caller. Only a missing WorkManager or InternetStatus makes
     * this return null.
     */
    private fun getDelayerExchange() =
        this.serviceLocator.locate<Any>(
            key = COMMON_LOGGER
        ).let {
            it as? Logger2 ?: Logger2.DEFAULT
        }.let { logger ->
            this.serviceLocator.locate<Any>(
                key = WORK_MANAGER
            ).let {
                it as? WorkManager
            }?.let { workManager ->
                this.serviceLocator.locate<Any>(
                    key = NETWORK_CONNECTION
                ).let {
                    it as? InternetStatus
                }?.let { connection ->
                    this.serviceLocator.locate<Any>(
                        key = STORE
                    ).let {
                        it as? Store<State> ?: Store.DEFAULT
                    }.let { store ->
                        this.serviceLocator.locate<Any>(
                            key = RUNTIME_INTERACTION_EXCHANGE_HTTP_API
                        ).let {
                            // This uses `.let` rather than `?.let`. A missing HTTP API does not
                            // stop the chain from being built: the null value goes to
                            // InteractionExchangeLazyHttpApi together with the service locator.
                            it as? InteractionExchange
                        }.let { httpApi ->
                            InteractionExchangeLazyHttpApi(
                                serviceLocator = this.serviceLocator,
                                exchange = httpApi,
                                logger = logger
                            ).let { lazyExchange ->
                                InteractionExchangeTid(
                                    exchange = lazyExchange,
                                    store = store,
                                    logger = logger
                                ).let { tidExchange ->
                                    PropertiesInteractionExchange(
                                        exchange = tidExchange,
                                        logger = logger
                                    ).let { propertiesInteractionExchange ->
                                        InteractionExchangeValidator(
                                            exchange = propertiesInteractionExchange,
                                            store = store,
                                            logger = logger
                                        ).let { validator ->
                                            InteractionExchangeInteractionMapValidator(
                                                exchange = validator,
                                                store = store,
                                                logger = logger
                                            ).let { imapValidator ->
                                                InteractionExchangeDelayer(
                                                    exchange = imapValidator,
                                                    connection = connection,
                                                    store = store,
                                                    logger = logger
                                                ).let { delayer ->
                                                    InteractionExchangeWork(
                                                        workManager = workManager,
                                                        exchange = delayer,
                                                        logger = logger
                                                    ).let { workRequest ->
                                                        InteractionExchangeAutomaticEnabled(
                                                            exchange = workRequest,
                                                            store = store,
                                                            logger = logger
                                                        ).let { enabledExchange ->
                                                            OptOutInteractionExchange(
                                                                exchange = enabledExchange,
                                                                store = store,
                                                                logger = logger
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    private fun getInteractionExchangeHttpApi(): InteractionExchange? =
        this.serviceLocator.locate<Any>(
            key = COMMON_BASE_64
        ).let {
            it as? Base64Codec ?: Base64Codec.DEFAULT
        }.let { base64Codec ->
            this.serviceLocator.locate<Any>(
                key = COMMON_LOGGER
            ).let {
                it as? Logger2 ?: Logger2.DEFAULT
            }.let { logger ->
                this.serviceLocator.locate<Any>(
                    key = STORE
                ).let {
                    it as? Store<State> ?: Store.DEFAULT
                }.let { store ->
                    val thinstance = ConfigSelectors.thinstance().invoke(store.state)
                    // The client is located through the service locator, so it must be registered
                    // as a TypedValueHolder. Any other type gives a null client and no exchange.
                    val client = this.serviceLocator.locate<Any>(
                        key = RUNTIME_INTERACTION_EXCHANGE_HTTP_CLIENT
                    ) as? TypedValueHolder
                    // A thinstance and a client are both required. A null service creator or a
                    // null InteractionApi also ends in null through the `?.` chain.
                    if (thinstance != null && client != null) {
                        this@ServiceFactoryRuntime.serviceLocator.locate<Any>(
                            key = RUNTIME_JSON_FORMAT
                        ).let {
                            // The fallback here is the same plain createJson() copy, without the
                            // InteractionMap polymorphic registration.
                            it as? Json ?: Json(createJson()) {}
                        }.let { serializationFormat ->
                            ServiceCreatorFactory.createServiceCreator(
                                baseUrl = thinstance.value.toURL(),
                                httpClient = client,
                                jsonFormat = serializationFormat,
                                logger = logger
                            )?.createService(InteractionApi::class.java)?.let { api ->
                                InteractionExchangeRetrofit(
                                    api = api,
                                    base64 = base64Codec,
                                    logger = logger
                                )
                            }
                        }
                    } else {
                        null
                    }
                }
            }
        }

    /**
     * This returns null when the resource client is not a TypedValueHolder.
     */
    private fun getResourceDataSource(): ResourceDataSource? =
        this.serviceLocator.locate<Any>(
            key = COMMON_LOGGER
        ).let {
            it as? Logger2 ?: Logger2.DEFAULT
        }.let { logger ->
            this.serviceLocator.locate<Any>(
                key = RUNTIME_RESOURCE_DATA_SOURCE_HTTP_CLIENT
            ).let {
                it as? TypedValueHolder
            }?.let { client ->
                ResourceDataSourceHttp(
                    client = client,
                    logger = logger
                )
            }
        }

    /**
     * This returns null when no writable SQLiteDatabase is registered.
     */
    private fun getDelayedInteractionEntityDataSource(): InteractionCounter? =
        this.serviceLocator.locate<Any>(
            key = COMMON_LOGGER
        ).let {
            it as? Logger2 ?: Logger2.DEFAULT
        }.let { logger ->
            this.serviceLocator.locate<Any>(
                key = SQL_WRITEABLE_DATABASE
            ).let {
                it as? SQLiteDatabase
            }?.let { database ->
                DelayedInteractionDao(
                    database = database,
                    jsonFormat = this.serviceLocator.locate<Any>(
                        key = RUNTIME_JSON_FORMAT
                    ).let {
                        // The fallback here is likewise a plain createJson() copy, without the
                        // InteractionMap polymorphic registration.
                        it as? Json ?: Json(createJson()) {}
                    },
                    logger = logger
                )
            }
        }

    private fun getJsonFormat(): Json =
        serviceLocator.locate<Any>(
            key = COMMON_SERIALIZATION_JSON
        ).let {
            // The base format comes from COMMON_SERIALIZATION_JSON when that key holds a Json, and
            // from createJson() otherwise.
            it as? Json ?: createJson()
        }.let { format ->
            Json(format) {
                val builder = SerializersModule {
                    polymorphic(InteractionMap::class) {
                        subclass(InteractionMapImpl::class, InteractionMapImpl.serializer())
                    }
                }
                // `+=` combines this module with the module the base format already carries
                // instead of replacing it. A conflicting registration makes kotlinx.serialization
                // throw.
                serializersModule += builder
            }
        }
}
