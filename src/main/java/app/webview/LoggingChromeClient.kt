package app.webview

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.logging2.Logger2
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * Wraps the app's own WebChromeClient, which may be null. Every callback goes to it, or to the
 * platform default when there is none; a throw from it is logged and the default answer returned,
 * so the WebView never sees the SDK's wrapper fail.
 */
class LoggingChromeClient(
    private val delegate: WebChromeClient?,
    private val logger: Logger2 = ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
        ?: Logger2.DEFAULT,
) : WebChromeClient() {

    private inline fun <T> forward(fallback: () -> T, call: (WebChromeClient) -> T): T =
        try {
            delegate?.let(call) ?: fallback()
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            fallback()
        }

    override fun onProgressChanged(view: WebView?, newProgress: Int) =
        forward({ super.onProgressChanged(view, newProgress) }) { it.onProgressChanged(view, newProgress) }

    override fun onReceivedTitle(view: WebView?, title: String?) =
        forward({ super.onReceivedTitle(view, title) }) { it.onReceivedTitle(view, title) }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) =
        forward({ super.onReceivedIcon(view, icon) }) { it.onReceivedIcon(view, icon) }

    override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) =
        forward({ super.onReceivedTouchIconUrl(view, url, precomposed) }) { it.onReceivedTouchIconUrl(view, url, precomposed) }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) =
        forward({ super.onShowCustomView(view, callback) }) { it.onShowCustomView(view, callback) }

    override fun onHideCustomView() = forward({ super.onHideCustomView() }) { it.onHideCustomView() }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean =
        forward({ super.onCreateWindow(view, isDialog, isUserGesture, resultMsg) }) {
            it.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

    override fun onRequestFocus(view: WebView?) = forward({ super.onRequestFocus(view) }) { it.onRequestFocus(view) }

    override fun onCloseWindow(window: WebView?) = forward({ super.onCloseWindow(window) }) { it.onCloseWindow(window) }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        forward({ super.onJsAlert(view, url, message, result) }) { it.onJsAlert(view, url, message, result) }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        forward({ super.onJsConfirm(view, url, message, result) }) { it.onJsConfirm(view, url, message, result) }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean =
        forward({ super.onJsPrompt(view, url, message, defaultValue, result) }) {
            it.onJsPrompt(view, url, message, defaultValue, result)
        }

    override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean =
        forward({ super.onJsBeforeUnload(view, url, message, result) }) { it.onJsBeforeUnload(view, url, message, result) }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) =
        forward({ super.onGeolocationPermissionsShowPrompt(origin, callback) }) {
            it.onGeolocationPermissionsShowPrompt(origin, callback)
        }

    override fun onGeolocationPermissionsHidePrompt() =
        forward({ super.onGeolocationPermissionsHidePrompt() }) { it.onGeolocationPermissionsHidePrompt() }

    override fun onPermissionRequest(request: PermissionRequest?) =
        forward({ super.onPermissionRequest(request) }) { it.onPermissionRequest(request) }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) =
        forward({ super.onPermissionRequestCanceled(request) }) { it.onPermissionRequestCanceled(request) }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean =
        forward({ super.onConsoleMessage(consoleMessage) }) { it.onConsoleMessage(consoleMessage) }

    override fun getDefaultVideoPoster(): Bitmap? = forward({ super.getDefaultVideoPoster() }) { it.defaultVideoPoster }

    override fun getVideoLoadingProgressView(): View? =
        forward({ super.getVideoLoadingProgressView() }) { it.videoLoadingProgressView }

    override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) =
        forward({ super.getVisitedHistory(callback) }) { it.getVisitedHistory(callback) }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?,
    ): Boolean = forward({ super.onShowFileChooser(webView, filePathCallback, fileChooserParams) }) {
        it.onShowFileChooser(webView, filePathCallback, fileChooserParams)
    }
}
