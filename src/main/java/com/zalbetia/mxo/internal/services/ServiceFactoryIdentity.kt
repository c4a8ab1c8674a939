/*
 * ServiceFactoryIdentity builds identity-transfer services on demand, choosing what to build by
 * the ServiceLocatorKeyIdentity key given to create. Each builder takes its collaborators from the
 * same locator it serves. A missing store, dispatcher provider or logger is replaced by
 * Store.EMPTY, StoreApi.EMPTY_STORE, DispatcherProvider.DEFAULT or Logger2.DEFAULT. Several
 * services are built only when one required dependency is found, and otherwise create returns
 * null. The deep-link and outbound URL handlers need an InteractionExchange, the TID data source
 * needs a PrefsStore, and the contract decorator needs an intent call handler. Services also chain
 * through the locator: the intent call handler wraps whatever is located for the URL call handler
 * key, and the contract decorator wraps the intent call handler.
 */
package com.zalbetia.mxo.internal.services

import app.dispatchers.DispatcherProvider
import app.interaction.exchange.InteractionExchange
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.runtime.TransactionId
import app.state.effects.Updater
import app.store.MapState
import app.store.Store
import app.store.StoreApi
import com.zalbetia.mxo.internal.identity.transfer.ContractDecorator
import com.zalbetia.mxo.internal.identity.transfer.DeepLinkHandler
import com.zalbetia.mxo.internal.identity.transfer.DeepLinkHandlerImpl
import com.zalbetia.mxo.internal.identity.transfer.GatedUrlResolver
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferIntentHandler
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferListStore
import com.zalbetia.mxo.internal.identity.transfer.LoggingContractDecorator
import com.zalbetia.mxo.internal.identity.transfer.OutboundIntentCallHandler
import com.zalbetia.mxo.internal.identity.transfer.OutboundUrlCallHandler
import com.zalbetia.mxo.internal.identity.transfer.UrlRewriter
import com.zalbetia.mxo.internal.identity.transfer.UrlRewriterImpl
import com.zalbetia.mxo.internal.identity.transfer.UrlTransformer
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_ACTIVITY_RESULT_CONTRACT_HANDLER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_DEEP_LINK_HANDLER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INCLUDE_EXCLUDE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INTENT_CALL_HANDLER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_URI_GENERATOR
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_URL_CALL_HANDLER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences.PREFERENCES
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.FLOW_STORE
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState.STORE
import identity.tid.IdentityTidDataSourceKey
import identity.tid.IdentityTidPreferencesDataSource

/**
 * Keeps the locator so that dependencies are looked up each time create runs, not when the factory
 * is constructed.
 */
class ServiceFactoryIdentity(private val serviceLocator: ServiceLocator) : ServiceLocator.ServiceFactory {
    /**
     * Only the InteractionExchange decides whether a handler exists, because store, dispatchers
     * and logger all fall back to defaults.
     */
    private fun getDeepLinkHandler(): DeepLinkHandler? =
        (serviceLocator?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE) as? InteractionExchange)?.let { interactionExchange ->
            val store = serviceLocator?.locate(STORE) as? Store<MapState> ?: Store.EMPTY
            val dispatchers: DispatcherProvider =
                serviceLocator?.locate(COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT
            val logger: Logger2 =
                serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            DeepLinkHandlerImpl(interactionExchange, store, dispatchers, logger)
        }

    /**
     * Null when no InteractionExchange is registered, like the deep link handler.
     */
    private fun getOutboundUrlCallHandler(): UrlTransformer? =
        (serviceLocator?.locate(RUNTIME_INTERACTION_EXCHANGE) as? InteractionExchange)?.let { interactionExchange ->
            OutboundUrlCallHandler(
                serviceLocator?.locate(STORE) as? Store<MapState> ?: Store.EMPTY,
                interactionExchange,
                serviceLocator?.locate(COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider ?: DispatcherProvider.DEFAULT,
                serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT,
            )
        }

    /**
     * The lookup goes back through the locator, so if this factory also serves
     * IDENTITY_TRANSFER_INTENT_CALL_HANDLER, the result depends on the URL call handler and,
     * through it, on an InteractionExchange.
     */
    private fun getIdentityTransferActivityContractHandler(): ContractDecorator? =
        (serviceLocator?.locate(IDENTITY_TRANSFER_INTENT_CALL_HANDLER) as? IdentityTransferIntentHandler)?.let { actual ->
            val logger: Logger2 =
                serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
            LoggingContractDecorator(
                logger,
                actual,
            )
        }

    /**
     * Never returns null despite its type, because a missing flow store becomes
     * StoreApi.EMPTY_STORE. It reads FLOW_STORE, not the STORE key the handlers use. The same
     * store and logger go to both the UrlRewriterImpl and the GatedUrlResolver that wraps it.
     */
    private fun getIdentityTransferUriGenerator(): UrlRewriter? {
        val store = (serviceLocator?.locate(FLOW_STORE) as? StoreApi<MapState>) ?: StoreApi.EMPTY_STORE
        val logger = (serviceLocator?.locate(COMMON_LOGGER) as? Logger2) ?: Logger2.DEFAULT
        val userUrlRewriter = UrlRewriterImpl(store, logger)
        return GatedUrlResolver(userUrlRewriter, store, logger)
    }

    /**
     * Only PrefsStore is required. The logger is still looked up when prefs is absent, and the
     * result is then null.
     */
    private fun getTidDatasource(): Updater<TransactionId, IdentityTidDataSourceKey>? {
        val prefs: PrefsStore? = serviceLocator?.locate(PREFERENCES) as? PrefsStore
        val logger: Logger2 = serviceLocator?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        return prefs?.let { IdentityTidPreferencesDataSource(it, logger) }
    }

    /**
     * The when has no else, so ServiceLocatorKeyIdentity is an enum or sealed type and every new
     * entry needs a branch here to compile.
     */
    override fun create(key: ServiceLocator.Key): Any? =
        when (key as? ServiceLocatorKeyIdentity) {
            // Keys of other groups are not served by this factory.
            null -> null
            IDENTITY_TID_DATA_SOURCE -> getTidDatasource()
            IDENTITY_TRANSFER_URI_GENERATOR -> getIdentityTransferUriGenerator()
            IDENTITY_TRANSFER_ACTIVITY_RESULT_CONTRACT_HANDLER -> getIdentityTransferActivityContractHandler()
            IDENTITY_TRANSFER_DEEP_LINK_HANDLER -> getDeepLinkHandler()
            IDENTITY_TRANSFER_URL_CALL_HANDLER -> getOutboundUrlCallHandler()
            // Wraps what the locator returns for the URL call handler key. The result is null when
            // that lookup gives nothing or a non-UrlTransformer.
            IDENTITY_TRANSFER_INTENT_CALL_HANDLER ->
                (serviceLocator?.locate(IDENTITY_TRANSFER_URL_CALL_HANDLER) as? UrlTransformer)?.let(::OutboundIntentCallHandler)
            // Always built, because its only dependency, the logger, falls back to
            // Logger2.DEFAULT.
            IDENTITY_TRANSFER_INCLUDE_EXCLUDE -> IdentityTransferListStore(
                (serviceLocator?.locate(COMMON_LOGGER) as? Logger2) ?: Logger2.DEFAULT
            )
        }
}
