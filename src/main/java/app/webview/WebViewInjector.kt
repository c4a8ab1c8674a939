/*
 * Installs the SDK's chrome and view clients on a WebView when it attaches, and releases the view
 * client's subscription when it detaches. Attach work runs only on API levels above 25 and always
 * on the main thread, being posted there when the call comes from another thread. Each step
 * catches and logs its own exceptions through the shared logger, using a code specific to that
 * step.
 */
package app.webview

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.config3.isMainThread
import app.diagnostics.WebViewInteractionLog
import app.logging2.Logger2
import app.store.disconnectSubscription
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

internal object WebViewInjector : WebViewAttachListener {
    @SuppressLint("ObsoleteSdkInt")
    override fun onAttach(webView: WebView) {
        // On API 25 and below nothing is injected, and both clients stay as they were.
        if (Build.VERSION.SDK_INT > 25) {
            if (isMainThread) {
                injectNow(webView)
            } else {
                // WebView must be used from the main thread, so callers on other threads get the
                // work posted to the main looper and return at once.
                Handler(Looper.getMainLooper()).post {
                    injectNow(webView)
                }
            }
        }
    }

    @Suppress("SwallowedException")
    override fun onDetach(webView: WebView) {
        try {
            // Reads whichever client is currently installed and calls disconnectSubscription on
            // it; any exception is logged with the removal-specific code.
            WebViewHierarchyUtils.getWebViewClient(webView).disconnectSubscription()
        } catch (e: Exception) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.log(WebViewInteractionLog.ERROR_REMOVING_INJECTION_FROM_WEBVIEW, e)
        }
    }

    /**
     * Chrome injection runs first, and failures there are caught inside injectChromeClient, so the
     * view client is still attempted; onAttach discards the Any? result.
     */
    private fun injectNow(view: WebView): Any? =
        try {
            injectChromeClient(view)
            injectViewClient(view)
        } catch (e: Exception) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.log(WebViewInteractionLog.ERROR_INJECTING_INTO_WEBVIEW, e)
        }

    @Suppress("SwallowedException")
    private fun injectChromeClient(view: WebView) {
        try {
            val existing = WebViewHierarchyUtils.getWebChromeClient(view)

            // Skipped when a LoggingChromeClient is already installed, so a repeated attach does
            // not wrap it twice.
            if (existing !is LoggingChromeClient) {
                WebViewHierarchyUtils.setWebChromeClient(view, LoggingChromeClient(existing))
            }
        } catch (e: NoSuchMethodError) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.log(WebViewInteractionLog.ERROR_INJECTING_CHROME_CLIENT, e)
        } catch (e: Exception) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.log(WebViewInteractionLog.ERROR_INJECTING_CHROME_CLIENT, e)
        }
    }

    private fun injectViewClient(view: WebView): ((View, View) -> Unit)? {
        try {
            val existing = WebViewHierarchyUtils.getWebViewClient(view)

            if (existing !is InteractionWebViewClient) {
                val client = InteractionWebViewClient(view, existing)
                WebViewHierarchyUtils.setWebViewClient(view, client)
                // Disconnects the client's subscription when this same view is reported as the new
                // root.
                WebViewHierarchyUtils.addHierarchyCallback(view) { _, newViewRoot ->
                    if (newViewRoot == view) {
                        client.disconnectSubscription()
                    }
                }
            }
        } catch (e: Exception) {
            val commonLogger =
                ServiceLocator.getInstance()?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NULL_LOGGER
            commonLogger.log(WebViewInteractionLog.ERROR_INJECTING_VIEW_CLIENT, e)
        }
        return null
    }
}
