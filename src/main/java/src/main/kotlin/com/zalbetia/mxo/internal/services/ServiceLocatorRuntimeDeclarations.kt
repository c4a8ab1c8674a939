/*
 * Provides the runtime layer's services through nullable ServiceLocator extensions: fragment
 * locators, app-install writers, interaction exchanges, an HTTP client holder, a resource source,
 * a web view listener and a JSON format. Each getter reads one ServiceLocatorKeyRuntime key and
 * safe-casts it. Only runtimeJsonFormat has a fallback, so every other property gives null when
 * the locator, the key or the expected class is missing.
 */
package com.zalbetia.mxo.internal.services

import androidx.fragment.app.Fragment
import app.appinstall.epic.AppInstallData
import app.appinstall.epic.AppInstallDataSourceKey
import app.appinstall.epic.NoParamsSingleton
import app.state.effects.Updater
import app.interaction.exchange.InteractionCounter
import app.interaction.exchange.InteractionExchange
import app.interaction.exchange.InteractionExchangeHttpApi
import fragments.FragmentLocator
import http.TypedValueHolder
import json.JsonFormat
import json.JsonFormatConfigurer
import app.runtime.ResourceDataSource
import app.serialization.createJson
import app.webview.WebViewAttachListener

/**
 * There are two fragment locators: this one for androidx Fragment and one for android.app.Fragment
 * under a separate key. For both, only FragmentLocator is checked, since its type argument is
 * erased.
 */
val ServiceLocator?.runtimeAndroidXFragmentLocator: FragmentLocator<Fragment>?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_FRAGMENT_LOCATOR_ANDROID_X) as? FragmentLocator<Fragment>

val ServiceLocator?.runtimeAppInstallDataWritableDatasource: Updater<AppInstallData, AppInstallDataSourceKey>?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_DATA_WRITABLE_DATASOURCE) as?
        Updater<AppInstallData, AppInstallDataSourceKey>

val ServiceLocator?.runtimeAppInstallTimeWritableDatasource: Updater<Long, NoParamsSingleton>?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_TIME_WRITABLE_DATASOURCE) as?
        Updater<Long, NoParamsSingleton>

internal val ServiceLocator?.runtimeDelayedCustomerInteractionEntityDataSource: InteractionCounter?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE) as?
        InteractionCounter

val ServiceLocator?.runtimeHttpClient: TypedValueHolder?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_HTTP_CLIENT) as? TypedValueHolder

/**
 * Three properties return InteractionExchange and differ only in their key, so callers choose the
 * variant by the property they read.
 */
val ServiceLocator?.runtimeInteractionExchange: InteractionExchange?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE) as? InteractionExchange

val ServiceLocator?.runtimeInteractionExchangeDelayer: InteractionExchange?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_DELAYER) as? InteractionExchange

val ServiceLocator?.runtimeInteractionExchangeHttp: InteractionExchange?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_HTTP_API) as? InteractionExchange

internal val ServiceLocator?.runtimeInteractionExchangeNotifier: InteractionExchangeHttpApi?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_NOTIFIER) as? InteractionExchangeHttpApi

/**
 * When no format is registered, createJson() is called and its result is passed to
 * JsonFormatConfigurer.configure with an empty block. This happens on every such access.
 */
val ServiceLocator?.runtimeJsonFormat: JsonFormat
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT) as? JsonFormat ?: run {
        JsonFormatConfigurer.configure(createJson()) {
            // Defaults
        }
    }

val ServiceLocator?.runtimePlatformFragmentLocator: FragmentLocator<android.app.Fragment>?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_FRAGMENT_LOCATOR_PLATFORM) as? FragmentLocator<android.app.Fragment>

val ServiceLocator?.runtimeResourceDataSource: ResourceDataSource?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_RESOURCE_DATA_SOURCE) as? ResourceDataSource

/**
 * Passes optional = false to locate, an argument that the other getters in this file leave out.
 */
val ServiceLocator?.runtimeWebViewInjector: WebViewAttachListener?
    get() = this?.locate(ServiceLocatorKeyRuntime.RUNTIME_WEB_VIEW_INJECTOR, optional = false) as? WebViewAttachListener
