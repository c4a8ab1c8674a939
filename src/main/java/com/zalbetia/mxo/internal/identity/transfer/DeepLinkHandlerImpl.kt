/*
 * Turns the data URI of a freshly created activity's intent into an interaction sent through the
 * interaction exchange. onActivityCreated filters launches and calls handleDeepLink.
 * handleDeepLink checks the shared flag and design-time mode, then builds customer properties data
 * from the link's query parameters and the current store state. It sends that data on an IO
 * coroutine and only logs the outcome. Failures before the launch and inside the coroutine are
 * caught and logged, so nothing is thrown back to the lifecycle callback or the caller.
 */
package com.zalbetia.mxo.internal.identity.transfer

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import app.config.ConfigSelectors
import app.config.SiteKey
import app.config.inDesignTimeMode
import app.config.selectedExperienceId
import app.device.locationSelector
import app.dispatchers.DispatcherProvider
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.CustomerInteractionData
import app.interaction.exchange.Interaction
import app.interaction.exchange.InteractionExchange
import app.logging2.LogRecord
import app.logging2.Logger2
import app.runtime.toPropertiesSafe
import app.store.MapState
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import app.util.getQueryParameters
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import identity.transfer.transferDisabledSelector
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

internal class DeepLinkHandlerImpl(
    private val interactionExchange: InteractionExchange,
    private val store: Store<MapState>,
    coroutineDispatchers: DispatcherProvider,
    private val logger: Logger2
) : DeepLinkHandler, Application.ActivityLifecycleCallbacks {

    /**
     * With a SupervisorJob, one failed send does not cancel the scope, so later links can still
     * launch.
     */
    private val coroutineScope = CoroutineScope(coroutineDispatchers.io) + SupervisorJob()

    /**
     * The store is read on every access, so configuration changes apply without rebuilding the
     * handler.
     */
    private val isDesignTime: Boolean
        get() = inDesignTimeMode(store.state)

    private val transferDisabled: Boolean
        get() = transferDisabledSelector(store.state)

    override fun handleDeepLink(uri: Uri, automatic: Boolean) {
        try {
            // When the flag is set, require throws and the catch blocks at the end log it, so
            // nothing is sent.
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }
            logger.debug { "Potential Deep Link Found: $uri" }

            if (isDesignTime) {
                logger.debug { "SDK in Design Time. Ignoring deep link." }
                return
            }

            // A link carrying only a path, with no query parameters, sends nothing.
            val query = uri.getQueryParameters().toPropertiesSafe()
            if (query.isEmpty()) {
                logger.debug { "Deep link has no query parameters. Ignoring deep link." }
                return
            }
            val state = store.state
            // The interaction is always "/" whatever path the deep link had; the link's data
            // travels only as properties.
            val interaction = Interaction(URI("/"))
            // Missing credentials do not stop the send; SiteKey.empty is used instead.
            val sitekey = ConfigSelectors.credentials(store.state) ?: SiteKey.empty
            val deviceInformation = locationSelector(state)
            val releaseId = selectedExperienceId(state)
            // The automatic argument is passed through so the exchange can tell lifecycle-detected
            // links from manual calls.
            val interactionExchangeArgs = CustomerInteractionData.RealtimeCustomerPropertiesData(
                interaction, sitekey, deviceInformation, query, null, releaseId, null, null, automatic
            )
            // launch returns at once, so handleDeepLink never waits for the exchange or reports
            // its result.
            coroutineScope.launch {
                try {
                    // Only DelayData and SuccessData count as handled; every other result is
                    // logged as a failure.
                    when (val interactionBrandData = interactionExchange.execute(interactionExchangeArgs)) {
                        BrandInteractionData.DelayData ->
                            logger.debug { "Deep link interaction delayed for $uri" }

                        is BrandInteractionData.SuccessData ->
                            logger.debug { "Deep link interaction successfully sent for $uri" }

                        else -> {
                            logger.error { "Deep link interaction failed for $uri" }
                            // Failure results that are also LogRecords are logged in full on top
                            // of the generic message.
                            if (interactionBrandData is LogRecord) {
                                logger.log(interactionBrandData)
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // The outer try does not cover the coroutine body, so exceptions from execute
                    // must be caught here.
                    logger.error(throwable)
                }
            }
        } catch (exception: MxoException) {
            // If no service locator exists or the key holds something other than a Logger2, the
            // Logger2 object itself logs.
            val commonLogger = (ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2
            commonLogger.logException(exception)
        } catch (throwable: Throwable) {
            val commonLogger = (ServiceLocator.getInstance()
                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2
            commonLogger.error(throwable)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            val data = activity.intent.data
            // Requiring savedInstanceState == null skips recreated activities, for example after
            // rotation, so one link is not sent twice. Nothing is sent while transferDisabled
            // holds.
            if (!transferDisabled && savedInstanceState == null && data != null) {
                // This call uses the default automatic = true.
                handleDeepLink(data)
            }
        } catch (throwable: Throwable) {
            // The safe call keeps this message from throwing again when the intent is null.
            logger.logError(throwable) {
                "Error handling deep link: ${activity.intent?.data}"
            }
        }
    }

    /**
     * Only activity creation matters, so the remaining callbacks do nothing.
     */
    override fun onActivityDestroyed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit
}
