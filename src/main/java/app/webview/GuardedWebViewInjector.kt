/*
 * Decorates another attach listener with a kill switch read from the app store. The store state is
 * re-read on every attach and detach, so the switch takes effect without rebuilding this object.
 * While it is disabled the call is dropped and a diagnostic code is logged. A null delegate makes
 * enabled calls do nothing.
 */
package app.webview

import android.webkit.WebView
import app.config.webViewUrlTrackingDisabledSelector
import app.diagnostics.MiscErrorCode
import app.logging2.Logger2
import app.store.AppState
import app.store.StoreApi

internal class GuardedWebViewInjector(
    private val webViewInjector: WebViewAttachListener?,
    private val store: StoreApi<AppState>,
    private val logger: Logger2,
) : WebViewAttachListener {
    private val isDisabled
        get() = webViewUrlTrackingDisabledSelector(store.state)

    override fun onAttach(webView: WebView) {
        if (!isDisabled) {
            webViewInjector?.onAttach(webView)
        } else {
            logger.log(MiscErrorCode.WEB_VIEW_INTERACTION_TRACKING_DISABLED)
        }
    }

    override fun onDetach(webView: WebView) {
        if (!isDisabled) {
            webViewInjector?.onDetach(webView)
        } else {
            logger.log(MiscErrorCode.WEB_VIEW_INTERACTION_TRACKING_DISABLED)
        }
    }
}
