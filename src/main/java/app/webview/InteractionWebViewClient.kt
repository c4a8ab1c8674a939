/*
 * Wraps an app's WebViewClient so that every WebView callback is forwarded to the delegate, while
 * an interaction id and properties are kept on the WebView and its binding in the current
 * activity's ViewTagStore follows the page URL. The init block tags the view with the hierarchy
 * page URL and records an unbinding cleanup. Each later non-reload URL change runs that cleanup,
 * parses the new URL, tags the view, binds it and records a fresh cleanup, which disconnect also
 * runs. Three fields are shared by all callbacks: lastUrl, cleanupAction and stackOverflowed. Once
 * stackOverflowed is set, every callback skips the delegate and falls back to the base class or a
 * default value.
 */
package app.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import activitylifecycle.activitySelector
import app.diagnostics.WebViewInteractionLog
import app.interaction.exchange.ViewTagStore
import app.logging2.Logger2
import app.runtime.ViewKeys
import app.runtime.interactionId
import app.runtime.toPropertiesSafe
import app.store.MapState
import app.store.Store
import app.store.Subscription
import app.util.toInteractionString
import app.util.toPropertyMap

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState

import java.net.URL

/**
 * Every collaborator except the WebView and delegate is resolved from ServiceLocator when not
 * passed in. A missing or wrongly typed entry silently falls back to Store.default, an empty
 * activity map or Logger2.default. The WebView is only used during construction and is not kept as
 * a field.
 */
public class InteractionWebViewClient(
    webView: WebView,
    private val delegate: WebViewClient?,
    private val store: Store<MapState> = ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
        ?: Store.default,
    private val onScreenInteractionsManager: Map<Activity, ViewTagStore> =
        (ServiceLocator.instance?.locate(ServiceLocatorKeyLegacy.LEGACY_ONSCREEN_INTERACTIONS_MANAGER) as? Map<Activity, ViewTagStore>)
            ?: mapOf(),
    private val sdkVersion: Int = Build.VERSION.SDK_INT,
    private val logger: Logger2 = ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
        ?: Logger2.default
) : WebViewClient(), Subscription {

    /**
     * Two-argument form that resolves the store the same way as the primary constructor's default
     * and leaves the manager, SDK level and logger to their defaults.
     */
    constructor(webView: WebView, delegate: WebViewClient?) : this(
        webView,
        delegate,
        ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState> ?: Store.default
    )

    /**
     * Runs whatever cleanup is currently recorded but does not clear it, so calling disconnect
     * twice repeats the unbind. Exceptions from the unbind are logged rather than thrown.
     */
    override fun disconnect() {
        try {
            cleanupAction?.invoke()
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Compared with each incoming history URL to tell navigations from reloads. It starts as the
     * WebView's URL at construction and is overwritten in a finally block, so it advances even
     * when processing the URL fails.
     */
    private var lastUrl: String? = null
    /**
     * One-way latch. Any callback that catches a StackOverflowError sets it, nothing shown resets
     * it, and from then on no delegate method is called again for this client.
     */
    private var stackOverflowed: Boolean = false

    /**
     * Holds the unbind step for whichever interaction is currently attached to the view, or null
     * when nothing is attached.
     */
    private var cleanupAction: (() -> Unit)? = null

    /**
     * These fields are declared above this block on purpose. Kotlin runs property initializers and
     * init blocks in textual order, so moving the declarations below it would reset lastUrl and
     * cleanupAction to null after init assigns them.
     */
    init {
        try {
            lastUrl = webView.url

            // When the hierarchy yields no page URL, nothing is tagged, no cleanup is recorded and
            // only an error is logged. This block sets tags and a cleanup but never calls bindView
            // itself.
            WebViewHierarchyUtils.getPageUrl(webView)?.let { pageUrl ->
                webView.interactionId = pageUrl
                webView.setTag(ViewKeys.PROPERTIES, WebViewHierarchyUtils.getPageProperties(webView))
                logger.log(WebViewInteractionLog.SET_WEBVIEW_INTERACTION_ON_INJECTION, null, pageUrl)

                // Looks up the activity from store state when the cleanup runs, not when it is
                // created. If no activity is selected then, or that activity has no ViewTagStore,
                // nothing is unbound and nothing is logged.
                cleanupAction = {
                    activitySelector(store.state)?.let {
                        onScreenInteractionsManager[it]?.unbindView(pageUrl, webView)
                        logger.log(WebViewInteractionLog.WEB_VIEW_INTERACTION_REMOVED, null, pageUrl)
                    }
                }
            } ?: logger.log(WebViewInteractionLog.ERROR_WEB_VIEW_CLIENT_NO_URL)
        } catch (ex: Exception) {
            logger.log(WebViewInteractionLog.ERROR_WEB_VIEW_CLIENT_INIT, ex)
        }
    }

    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        try {
            logger.log(WebViewInteractionLog.BEGIN_WEBVIEW_HISTORY_UPDATE, null, url)

            // Only a URL that differs from the last one and is not a reload rebinds. For example,
            // lastUrl "/a" with url "/b" and isReload false rebinds; "/b" again, or any URL with
            // isReload true, logs URL_RELOADED and leaves the current binding in place.
            if (url != lastUrl && !isReload) {
                // The old binding is undone before anything new is attempted. The cleanup is then
                // cleared so that an early exit further down leaves no stale unbind behind. Such
                // exits include no activity, no ViewTagStore or no interaction string.
                cleanupAction?.invoke()
                cleanupAction = null

                // With a null url or view the old binding has already been dropped and nothing
                // replaces it. The missing-data log records the view's hash code, or -1 when the
                // view is null.
                if (null != url && null != view) {
                    activitySelector(store.state)?.let { activity ->

                        onScreenInteractionsManager[activity]?.let { viewTagStore ->
                            val parsedUrl: URL = URL(url)
                            // java.net.URL throws MalformedURLException for an unparsable string,
                            // which lands in the generic catch below. A null interaction string
                            // only logs NO_URL, and the view keeps whatever id and properties it
                            // had before.
                            parsedUrl.toInteractionString()?.let {

                                // Properties are derived from the same parsed URL, so the id and
                                // properties tags always describe the same address.
                                val properties = parsedUrl.toPropertyMap().toPropertiesSafe()
                                view.interactionId = it
                                view.setTag(ViewKeys.PROPERTIES, properties)
                                // The id and properties tags are set before binding, so they are
                                // already on the view when the store receives it.
                                viewTagStore.bindView(it, view)
                                logger.log(WebViewInteractionLog.SET_WEBVIEW_INTERACTION, null, it)

                                // Unlike the init cleanup, this one captures the specific
                                // ViewTagStore and id used for binding, so it unbinds from the
                                // same store even if the selected activity changes later.
                                cleanupAction = {
                                    viewTagStore.unbindView(it, view)
                                    logger.log(WebViewInteractionLog.WEB_VIEW_INTERACTION_REMOVED, null, it)
                                }
                            } ?: logger.log(WebViewInteractionLog.ERROR_WEB_VIEW_CLIENT_NO_URL)
                        }
                    }
                } else {
                    // Null url or null view on a real navigation.
                    logger.log(WebViewInteractionLog.WEBVIEW_HISTORY_UPDATE_MISSING_DATA, null, url, view?.hashCode() ?: -1)
                }
            } else {
                // Same URL or reload: logs both the previous and incoming URLs and the reload
                // flag.
                logger.log(WebViewInteractionLog.URL_RELOADED, null, lastUrl, url, isReload)
            }
        } catch (ex: StackOverflowError) {
            // StackOverflowError is an Error, not an Exception, so it needs its own catch to set
            // the latch instead of escaping the callback.
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.log(WebViewInteractionLog.ERROR_PROCESSING_WEBVIEW_HISTORY, ex)
        } finally {
            // Updated even after a failure. A repeat of the same URL then counts as unchanged and
            // will not retry binding.
            lastUrl = url

            logger.log(WebViewInteractionLog.FINISHED_WEBVIEW_HISTORY_UPDATE, null, url)
        }

        // The delegate is called in a separate try, so it still runs when this class's own
        // tracking failed with an ordinary exception. It is skipped if either block has tripped
        // the overflow latch.
        try {
            if (!stackOverflowed) delegate?.doUpdateVisitedHistory(view, url, isReload)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * In callbacks with base behaviour, the delegate call returns Unit, which is non-null, so
     * super runs only when no delegate is set. After an overflow, super is called directly so the
     * WebView still gets base handling.
     */
    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        try {
            if (!stackOverflowed) delegate?.onFormResubmission(view, dontResend, resend)
                ?: super.onFormResubmission(view, dontResend, resend)
            else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                super.onFormResubmission(view, dontResend, resend)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Notification-only callback: with no delegate, or after an overflow, nothing else happens.
     */
    override fun onLoadResource(view: WebView?, url: String?) {
        try {
            if (!stackOverflowed) delegate?.onLoadResource(view, url)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * The injected sdkVersion, not Build directly, decides the gate. Below M the delegate is
     * silently skipped.
     */
    @SuppressLint("NewApi")
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        try {
            if (!stackOverflowed) {
                // Below M the call is skipped without any log.
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    delegate?.onPageCommitVisible(view, url)
                }
            } else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Same forwarding shape as onLoadResource: delegate only, with no base-class fallback.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        try {
            if (!stackOverflowed) delegate?.onPageFinished(view, url)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Forwards the page-start notification with its favicon. It does nothing when no delegate is
     * set.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        try {
            if (!stackOverflowed) delegate?.onPageStarted(view, url, favicon)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * With no delegate, or after an overflow, the request goes to the base WebViewClient handling
     * so it is not left unanswered.
     */
    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        try {
            if (!stackOverflowed) delegate?.onReceivedClientCertRequest(view, request)
                ?: super.onReceivedClientCertRequest(view, request)
            else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                super.onReceivedClientCertRequest(view, request)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Older error callback with no SDK gate. It is forwarded unchanged and has no fallback.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        try {
            if (!stackOverflowed) delegate?.onReceivedError(view, errorCode, description, failingUrl)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Same delegate-or-super pattern, so a null delegate still lets the base class handle the auth
     * handler.
     */
    override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
        try {
            if (!stackOverflowed) delegate?.onReceivedHttpAuthRequest(view, handler, host, realm)
                ?: super.onReceivedHttpAuthRequest(view, handler, host, realm)
            else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                super.onReceivedHttpAuthRequest(view, handler, host, realm)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Gated like onPageCommitVisible: below M neither the delegate nor super is called.
     */
    @SuppressLint("NewApi")
    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        try {
            if (!stackOverflowed) {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    delegate?.onReceivedHttpError(view, request, errorResponse)
                }
            } else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Forwarded only, with no base-class fallback on a null delegate.
     */
    override fun onReceivedLoginRequest(view: WebView?, realm: String?, account: String?, args: String?) {
        try {
            if (!stackOverflowed) delegate?.onReceivedLoginRequest(view, realm, account, args)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * With no delegate, or after an overflow, the SSL handler goes to the base WebViewClient
     * handling.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        try {
            if (!stackOverflowed) delegate?.onReceivedSslError(view, handler, error)
                ?: super.onReceivedSslError(view, handler, error)
            else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                super.onReceivedSslError(view, handler, error)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Returns false in four cases: after an overflow, below O, with no delegate, or on any caught
     * throwable. Otherwise it returns exactly what the delegate decides.
     */
    @SuppressLint("NewApi")
    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean {
        return try {
            when {
                stackOverflowed -> {
                    logger.log(WebViewInteractionLog.STACKOVERFLOW)
                    false
                }

                // The delegate's Boolean is passed through unchanged. Null only comes from a
                // missing delegate and becomes false.
                sdkVersion >= Build.VERSION_CODES.O -> delegate?.onRenderProcessGone(view, detail) ?: false
                else -> false
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
            false
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            false
        }
    }

    /**
     * Below O_MR1 neither the delegate nor super is called, whether or not the overflow latch is
     * set.
     */
    @SuppressLint("NewApi")
    override fun onSafeBrowsingHit(view: WebView?, request: WebResourceRequest?, threatType: Int, callback: SafeBrowsingResponse?) {
        try {
            if (!stackOverflowed) {
                if (sdkVersion >= Build.VERSION_CODES.O_MR1) {
                    // A null delegate falls back to super so the callback still receives a
                    // response.
                    delegate?.onSafeBrowsingHit(view, request, threatType, callback)
                        ?: super.onSafeBrowsingHit(view, request, threatType, callback)
                }
            } else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                if (sdkVersion >= Build.VERSION_CODES.O_MR1) super.onSafeBrowsingHit(view, request, threatType, callback)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Scale changes are forwarded only, with no fallback.
     */
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        try {
            if (!stackOverflowed) delegate?.onScaleChanged(view, oldScale, newScale)
            else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Delegate-or-super, so with no delegate the redirect messages reach the base class.
     */
    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        try {
            if (!stackOverflowed) delegate?.onTooManyRedirects(view, cancelMsg, continueMsg)
                ?: super.onTooManyRedirects(view, cancelMsg, continueMsg)
            else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                super.onTooManyRedirects(view, cancelMsg, continueMsg)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Delegate-or-super for key events the WebView did not consume.
     */
    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        try {
            if (!stackOverflowed) delegate?.onUnhandledKeyEvent(view, event)
                ?: super.onUnhandledKeyEvent(view, event)
            else {
                logger.log(WebViewInteractionLog.STACKOVERFLOW)
                super.onUnhandledKeyEvent(view, event)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Any failure, an overflow or a missing delegate yields null, which leaves the WebView to load
     * the resource itself.
     */
    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return try {
            when {
                stackOverflowed -> {
                    logger.log(WebViewInteractionLog.STACKOVERFLOW)
                    null
                }

                else -> delegate?.shouldInterceptRequest(view, url)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
            null
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            null
        }
    }

    /**
     * Any failure, an overflow or a missing delegate yields false, so the key event is not
     * claimed.
     */
    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean {
        return try {
            when {
                stackOverflowed -> {
                    logger.log(WebViewInteractionLog.STACKOVERFLOW)
                    false
                }

                else -> delegate?.shouldOverrideKeyEvent(view, event) ?: false
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
            false
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            false
        }
    }

    /**
     * String-URL variant. With no delegate it returns false, leaving the WebView to load the URL.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return try {
            when {
                stackOverflowed -> {
                    logger.log(WebViewInteractionLog.STACKOVERFLOW)
                    false
                }

                else -> delegate?.shouldOverrideUrlLoading(view, url) ?: false
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
            false
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            false
        }
    }

    /**
     * Request-based error variant, gated at M. Below that it is ignored without logging.
     */
    @SuppressLint("NewApi")
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        try {
            if (!stackOverflowed) {
                if (sdkVersion >= Build.VERSION_CODES.M) {
                    delegate?.onReceivedError(view, request, error)

                }
            } else logger.log(WebViewInteractionLog.STACKOVERFLOW)
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
        } catch (ex: Exception) {
            logger.logThrowable(ex)
        }
    }

    /**
     * Request-based variant with the same null fallbacks as the string form.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        return try {
            when {
                stackOverflowed -> {
                    logger.log(WebViewInteractionLog.STACKOVERFLOW)
                    null
                }

                else -> delegate?.shouldInterceptRequest(view, request)
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
            null
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            null
        }
    }

    /**
     * The SDK check comes first. For example, sdkVersion 23 returns false at once, even when
     * overflowed, and logs nothing.
     */
    @SuppressLint("NewApi")
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return try {
            when {
                sdkVersion < Build.VERSION_CODES.N -> false

                stackOverflowed -> {
                    logger.log(WebViewInteractionLog.STACKOVERFLOW)
                    false
                }
                else -> delegate?.shouldOverrideUrlLoading(view, request) ?: false
            }
        } catch (ex: StackOverflowError) {
            logger.log(WebViewInteractionLog.STACKOVERFLOW, ex)
            stackOverflowed = true
            false
        } catch (ex: Exception) {
            logger.logThrowable(ex)
            false
        }
    }
}
