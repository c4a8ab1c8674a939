/*
 * Wraps existing WebView clients in the SDK's instrumented clients and returns the client the
 * caller should install. Both methods share one shape: a SharedFlag gate, an inner try that falls
 * back to the caller's own client if construction fails, and outer catches that report to the
 * shared logger and return null.
 */
package app.webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.logging2.Logger2
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

internal class LoggingClientWrapper(private val logger: Logger2) : ClientWrapper {
    override fun wrapChromeClient(existing: WebChromeClient?): WebChromeClient? {
        var result: WebChromeClient? = null

        try {
            // When SharedFlag.flag is set, require throws IllegalArgumentException, which lands in
            // the Throwable branch below, so the method returns null rather than the existing
            // client.
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }
            result =
                try {
                    // A client that is already wrapped is returned as is, so repeated calls never
                    // nest one LoggingChromeClient inside another.
                    if (existing is LoggingChromeClient) {
                        existing
                    } else {
                        LoggingChromeClient(existing, logger)
                    }
                } catch (ex: Throwable) {
                    logger.warn(ex)
                    existing
                }
        } catch (ex: MxoException) {
            // The shared logger comes from the service locator; when it is absent or not a
            // Logger2, the null logger drops the report.
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.logException(ex)
        } catch (ex: Throwable) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.warn(ex)
        }

        return result
    }

    override fun wrapViewClient(
        view: WebView?,
        existing: WebViewClient?,
    ): WebViewClient? {
        var result: WebViewClient? = null

        try {
            require(!SharedFlag.flag) {
                "MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing."
            }
            result =
                try {
                    // A null view cannot host the interaction client, so the existing client is
                    // returned unwrapped; the same happens when it is already an
                    // InteractionWebViewClient.
                    if (view != null && existing !is InteractionWebViewClient) {
                        val client = InteractionWebViewClient(view, existing)
                        // A callback is registered on every wrap; it disconnects this client when
                        // the hierarchy reports this same view as the new root.
                        WebViewHierarchyUtils.addHierarchyCallback(view) { _, newViewRoot ->
                            if (view == newViewRoot) {
                                client.disconnect()
                            }
                        }
                        client
                    } else {
                        existing
                    }
                } catch (ex: Throwable) {
                    logger.warn(ex)
                    existing
                }
        } catch (ex: MxoException) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.logException(ex)
        } catch (ex: Throwable) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.warn(ex)
        }

        return result
    }
}
