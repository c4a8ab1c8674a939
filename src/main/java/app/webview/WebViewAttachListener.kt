/*
 * Contract for being told when a WebView is attached or detached.
 */
package app.webview

import android.webkit.WebView

interface WebViewAttachListener {
    fun onAttach(webView: WebView)
    fun onDetach(webView: WebView)
}
