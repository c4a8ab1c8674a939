/*
 * Looks up optional services in the shared ServiceLocator by key and casts each result to the type
 * its caller expects. Each getter returns null when the locator has no instance, the key finds
 * nothing, or the object found is of another type. Only getLogger falls back to Logger2.Companion,
 * so logging works even before any locator is set up.
 */
package app.util

import app.config.FeatureFlags
import app.logging2.Logger2
import app.webview.ClientWrapper
import com.zalbetia.mxo.internal.identity.transfer.ContractDecorator
import com.zalbetia.mxo.internal.identity.transfer.IdentityTransferIntentHandler
import com.zalbetia.mxo.internal.identity.transfer.UrlTransformer
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import telemetry.TelemetryReporter

/**
 * A collection of commonly accessed services.
 */
object Services {

    @JvmStatic
    fun getRuntimeWebViewDisabledHandler() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_WEB_VIEW_DISABLED) as? FeatureFlags

    /**
     * The located object must implement ContractDecorator; otherwise the safe cast returns null.
     */
    @JvmStatic
    fun getIdentityTransferResultHandler() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_ACTIVITY_RESULT_CONTRACT_HANDLER) as? ContractDecorator

    @JvmStatic
    fun getIdentityTransferIntentHandler() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_INTENT_CALL_HANDLER) as? IdentityTransferIntentHandler

    @JvmStatic
    fun getIdentityTransferUrlHandler() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyIdentity.IDENTITY_TRANSFER_URL_CALL_HANDLER) as? UrlTransformer

    @JvmStatic
    fun getWebChromeClientHandler() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_WEB_CHROME_CLIENT_HANDLER) as? ClientWrapper

    /**
     * The elvis applies to the cast result, so a located object that is not a Logger2 also yields
     * the companion fallback.
     */
    @JvmStatic
    fun getLogger() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion

    @JvmStatic
    fun getTelemetry() =
        ServiceLocator.getInstance()?.locate(ServiceLocatorKeyRuntime.RUNTIME_TELEMETRY) as? TelemetryReporter

}
