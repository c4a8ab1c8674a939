/*
 * Contract for substituting WebView clients; each method returns the client the caller should
 * install, which may be the given one unchanged.
 */
package app.webview

import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

interface ClientWrapper {
    fun wrapChromeClient(existing: WebChromeClient?): WebChromeClient?
    fun wrapViewClient(
        view: WebView?,
        existing: WebViewClient?,
    ): WebViewClient?
}
