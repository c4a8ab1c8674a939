/*
 * Reports outbound link clicks as interactions and may rewrite each URL for identity transfer.
 * transformUrl parses the string and hands it to handleUrlCall. handleUrlCall reads settings from
 * the store on each call and starts a background send through interactionExchange. Unless transfer
 * is disabled, it then swaps in the result of applyTransferUri. Errors are logged, and the caller
 * gets back the URL it passed in. After destroy cancels the scope, pending sends are cancelled.
 */
package com.zalbetia.mxo.internal.identity.transfer

import android.net.Uri
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import app.config.ConfigSelectors
import app.config.SiteKey
import app.config.outboundLinkTrackingDisabledSelector
import app.config.inDesignTimeMode
import app.config.selectedExperienceId
import app.device.DeviceInformation
import app.device.locationSelector
import app.diagnostics.ErrorCode2
import app.dispatchers.DispatcherProvider
import identity.transfer.transferDisabledSelector
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferUtils.applyTransferUri
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferUtils.toProperties
import app.interaction.exchange.BrandInteractionData.DelayData
import app.interaction.exchange.BrandInteractionData.SuccessData
import app.interaction.exchange.CustomerInteractionData.RealtimeCustomerInteractionData
import app.interaction.exchange.Interaction
import app.interaction.exchange.InteractionExchange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.logging2.LogRecord
import app.logging2.Logger2
import app.state.effects.Id
import app.store.MapState
import app.store.Store
import app.util.Destroyable
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import java.net.URI

class OutboundUrlCallHandler(
    private val store: Store<MapState>,
    private val interactionExchange: InteractionExchange,
    coroutineDispatchers: DispatcherProvider,
    private val logger: Logger2,
) : UrlTransformer, Destroyable {

    /**
     * SupervisorJob keeps one failed send from cancelling the scope and sibling sends, and the io
     * dispatcher keeps the exchange off the caller's thread.
     */
    private val scope = CoroutineScope(coroutineDispatchers.io + SupervisorJob())

    /**
     * Each of these getters re-reads store.state on every access, so values reflect the state at
     * call time, not at construction.
     */
    private val appState: DeviceInformation
        get() = locationSelector(store.state)

    private val transferDisabled: Boolean
        get() = transferDisabledSelector(store.state)

    private val sessionState: Id?
        get() = selectedExperienceId(store.state)

    /**
     * Missing credentials fall back to SiteKey.empty, so the interaction data never gets a null
     * key.
     */
    private val trackingConfig: SiteKey
        get() = ConfigSelectors.credentials(store.state) ?: SiteKey.empty

    private val isPassThrough: Boolean
        get() = inDesignTimeMode(store.state)

    private val isInteractionSuppressed: Boolean
        get() = outboundLinkTrackingDisabledSelector(store.state)

    override fun transformUrl(url: String?): String? {
        return try {
            // Null, empty and "about:blank" pass through untouched, e.g. transformUrl(null)
            // returns null and transformUrl("") returns "".
            if (!url.isNullOrEmpty() && url != "about:blank") {
                val uri = handleUrlCall(Uri.parse(url))
                uri?.toString()
            } else {
                url
            }
        } catch (uriSchemeException: Throwable) {
            // Parsing and scheme errors are logged with the invalid-scheme code and anything else
            // as a generic error; either way the original string is returned.
            when (uriSchemeException) {
                is UnsupportedOperationException,
                is IllegalArgumentException,
                is NullPointerException,
                -> {
                    logger.log(ErrorCode2.SEND_OUTBOUND_INVALID_URI_SCHEME)
                }
                else -> {
                    logger.error(uriSchemeException)
                }
            }
            url
        }
    }

    override fun destroy() {
        try {
            // Cancelling stops in-flight sends, and coroutines launched on this scope afterwards
            // are cancelled.
            scope.cancel()
        } catch (cancelException: Throwable) {
            logger.error(cancelException)
        }
    }

    /**
     * Returns the transfer-rewritten URI when one applies, otherwise the input uri, including on
     * every error path.
     */
    fun handleUrlCall(uri: Uri?): Uri? {
        var url = uri
        try {
            // When the flag is set, this throws before any tracking or rewriting; the outer
            // catches log it and the input is returned.
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }

            try {
                // In design-time mode nothing is sent or rewritten.
                if (uri != null && !isPassThrough) {
                    if (!isInteractionSuppressed) {
                        // A string that java.net.URI rejects throws here, so the inner catch skips
                        // both the send and the rewrite.
                        val properties = toProperties(URI(uri.toString()))
                        // The click is sent as a /mxo-click interaction carrying the link's
                        // properties and the currently selected experience id.
                        val data = RealtimeCustomerInteractionData(
                            Interaction(URI("/mxo-click")),
                            trackingConfig,
                            appState,
                            null,
                            properties,
                            sessionState,
                            null,
                            null,
                        )

                        // The send is not awaited, so its result only drives logging and never
                        // changes the returned URI.
                        scope.launch {
                            try {
                                val customerInteractionData =
                                    interactionExchange.execute(data)

                                when (customerInteractionData) {
                                    DelayData -> {
                                        logger.debug { "Outbound interaction delayed for: $uri" }
                                    }
                                    is SuccessData -> {
                                        logger.debug { "Outbound interaction sent for: $uri" }
                                    }
                                    else -> {
                                        // Failure results that are also LogRecords are logged in
                                        // full after the summary line.
                                        logger.error { "Outbound interaction failed for: $uri" }
                                        (customerInteractionData as? LogRecord)?.let { logger.log(it) }
                                    }
                                }
                            } catch (throwable: Throwable) {
                                logger.error(throwable)
                            }
                        }
                    }

                    // Rewriting does not depend on tracking suppression, so a URL can still be
                    // rewritten when outbound tracking is disabled.
                    if (!transferDisabled) {
                        // A null from applyTransferUri leaves url unchanged.
                        applyTransferUri(uri)?.run {
                            url = this
                        }
                    }
                }
            } catch (uriSchemeException: Throwable) {
                // Unlike transformUrl, a NullPointerException here is logged as a generic error.
                when (uriSchemeException) {
                    is UnsupportedOperationException,
                    is IllegalArgumentException,
                    -> {
                        logger.log(ErrorCode2.SEND_OUTBOUND_INVALID_URI_SCHEME)
                    }
                    else -> {
                        logger.error(uriSchemeException)
                    }
                }
            }
        } catch (exception: MxoException) {
            // Falls back to the default logger when no common logger is registered.
            val commonLogger = ServiceLocator.instance
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            commonLogger.logException(exception)
        } catch (throwable: Throwable) {
            val commonLogger = ServiceLocator.instance
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            commonLogger.error(throwable)
        }

        return url
    }
}
