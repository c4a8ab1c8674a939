/*
 * Reads and replaces a WebView's clients and its parent's hierarchy listener. From API 26 (O) it
 * uses the public accessors, and below that it reads and writes named internal fields through
 * getFieldValue and setFieldValue. It also turns the current page URL into properties or an
 * interaction string. The listener and client getters and setters check isMainThread first; off
 * the UI thread they only log, and return null or change nothing. addHierarchyCallback chains the
 * listener calls: it reads the parent's listener, reuses or creates a HierarchyChangeDispatcher
 * around it, adds the callback and writes the result back, so a child removal reaches both the new
 * callback and the original listener.
 */
package app.webview

import android.annotation.SuppressLint
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.config3.isMainThread
import app.diagnostics.WebViewInteractionLog
import app.logging2.Logger2
import app.runtime.toPropertiesSafe
import app.util.getFieldValue
import app.util.setFieldValue
import app.util.toInteractionString
import app.util.toPropertyMap
import com.zalbetia.mxo.internal.runtime.Properties
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import java.net.URL

public object WebViewHierarchyUtils {


    /**
     * Returns null when the view or its parent is null, when no listener is stored, or when called
     * off the main thread. If the field holds a value that is not a listener, the cast throws
     * ClassCastException, which addHierarchyCallback catches and logs.
     */
    fun <T : WebView> getHierarchyListener(view: T?): ViewGroup.OnHierarchyChangeListener? {
        var parentHierarchyChangeListener: ViewGroup.OnHierarchyChangeListener? = null

                    if(isMainThread) {
                        if (view != null) {
                            view.parent?.let { rootView ->
                                // ViewGroup exposes no getter for its hierarchy listener, so read the field
                                parentHierarchyChangeListener = rootView.getFieldValue<Any?>(
                                    "mOnHierarchyChangeListener",
                                    "android.view.ViewGroup"
                                ) as ViewGroup.OnHierarchyChangeListener?
                            }
                        }
                    }else{
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(
                            message = { "Must be on UI thread to perform this action." }
                        )
                    }

                    return parentHierarchyChangeListener
                }

                // The WebView provider's client adapter holds the clients on versions without public getters
                private fun <T : WebView> getContentsClientAdapter(view: T?): Any? {
                    // Reaches the client adapter through the WebView's provider field. Only the
                    // paths used below API 26 go through it.
                    val provider = view.getFieldValue<Any?>("mProvider")
                    return provider.getFieldValue<Any?>("mContentsClientAdapter")
                }

                /**
                 * Read path for the chrome client used by getWebChromeClient below API 26.
                 */
                private fun <T : WebView> getChromeClientFromAdapter(view: T?): WebChromeClient? {
                    return getContentsClientAdapter(view).getFieldValue<Any?>(
                        "mWebChromeClient"
                    ) as WebChromeClient?
                }

                /**
                 * Read path for the view client used by getWebViewClient below API 26.
                 */
                private fun <T : WebView> getViewClientFromAdapter(view: T?): WebViewClient? {
                    return getContentsClientAdapter(view).getFieldValue<Any?>(
                        "mWebViewClient"
                    ) as WebViewClient?
                }

                /**
                 * Replaces the parent's stored listener outright, so the previous one stops
                 * getting events unless newListener wraps it, as HierarchyChangeDispatcher does.
                 * Nothing changes when the view or its parent is null.
                 */
                fun <T : WebView> setHierarchyListener(
                    view: T?,
                    newListener: ViewGroup.OnHierarchyChangeListener
                ) {
                        if(isMainThread) {
                            view?.parent?.let { rootView ->
                                rootView.setFieldValue(
                                    "mOnHierarchyChangeListener",
                                    newListener,
                                    "android.view.ViewGroup"
                                )
                            }
                        }else{
                            (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                                ?: Logger2.defaultLogger).log(
                                message = { "Must be on UI thread to perform this action." }
                            )
                        }
                }

                /**
                 * NewApi is suppressed because the API-level check goes through the sdkVersion
                 * parameter, which lint cannot link to SDK_INT.
                 */
                @SuppressLint("NewApi")
                fun setWebChromeClient(view: WebView?, newClient: WebChromeClient, sdkVersion: Int = Build.VERSION.SDK_INT) {

                    if(isMainThread) {
                        // The caller can force either branch. For example, passing sdkVersion 25
                        // writes through the adapter field even on a newer device.
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                            view?.webChromeClient = newClient
                        } else {
                            // Writes the same adapter field that getChromeClientFromAdapter reads,
                            // so a later get with the same sdkVersion returns this client.
                            setChromeClientCompat(view, newClient)
                        }
                    }else{
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(
                            message = { "Must be on UI thread to perform this action." }
                        )
                    }
                }

                /**
                 * No version branch here: the public setter is used on every API level.
                 */
                fun setWebViewClient(view: WebView?, newClient: WebViewClient) {
                    if(isMainThread) {
                        view?.webViewClient = newClient
                    }else{
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(
                            message = { "Must be on UI thread to perform this action." }
                        )
                    }
                }

                /**
                 * Returns null off the main thread, or when the view is null.
                 */
                @SuppressLint("NewApi")
                fun getWebChromeClient(view: WebView?, sdkVersion: Int = Build.VERSION.SDK_INT): WebChromeClient? {
                    var webChromeClient: WebChromeClient? = null
                    if(isMainThread) {
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                            webChromeClient = view?.webChromeClient
                        } else {
                            // Below O, the value comes from the adapter field that
                            // setChromeClientCompat writes.
                            webChromeClient = getChromeClientFromAdapter(view)
                        }
                    }else{
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(
                            message = { "Must be on UI thread to perform this action." }
                        )
                    }
                    return webChromeClient
                }

                /**
                 * Same split as getWebChromeClient: the public getter from O up, the adapter field
                 * below it.
                 */
                @SuppressLint("NewApi")
                fun getWebViewClient(view: WebView?, sdkVersion: Int = Build.VERSION.SDK_INT): WebViewClient? {
                    var webViewClient: WebViewClient? = null
                    if(isMainThread) {
                        if (sdkVersion >= Build.VERSION_CODES.O) {
                            webViewClient = view?.webViewClient
                        } else {
                            webViewClient = getViewClientFromAdapter(view)
                        }
                    }else{
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(
                            message = { "Must be on UI thread to perform this action." }
                        )
                    }
                    return webViewClient
                }
                /**
                 * Counterpart below API 26 to the public chrome client setter, used only by
                 * setWebChromeClient.
                 */
                private fun <T : WebView> setChromeClientCompat(
                    view: T?,
                    client: WebChromeClient
                ) {
                    getContentsClientAdapter(view).setFieldValue(
                        "mWebChromeClient",
                        client
                    )
                }

                /**
                 * Any exception from reading, wrapping or writing the listener is caught and
                 * logged, so the callback is then not installed.
                 */
                fun <T : WebView> addHierarchyCallback(view: T?, passedListener: Function2<View?, View?, Unit>) {
                    try {
                        var hierarchyListener: ViewGroup.OnHierarchyChangeListener? = getHierarchyListener(view)
                        // Reusing an existing dispatcher keeps wrappers from nesting. For example,
                        // two calls for the same parent give one dispatcher holding two callbacks,
                        // which both run on each removal.
                        if (hierarchyListener is HierarchyChangeDispatcher) {
                            (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                                ?: Logger2.defaultLogger).log(WebViewInteractionLog.ERROR_PARENT_CHANGE_LISTENER_ALREADY_SET)
                            hierarchyListener.addCallback(passedListener)
                        } else {
                            // Wraps whatever listener was stored, possibly null, so it keeps
                            // receiving events after the dispatcher takes its place.
                            hierarchyListener = HierarchyChangeDispatcher(hierarchyListener).also {
                                it.addCallback(passedListener)
                            }
                        }
                        // In the reuse branch this writes back the same object. Off the main
                        // thread, the read returned null and this write only logs, so the fresh
                        // dispatcher is dropped.
                        setHierarchyListener(view, hierarchyListener)
                    }catch (e: Exception){
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).logError(WebViewInteractionLog.ERROR_INJECTING_WEBVIEW_PARENT_CHANGE_LISTENER , e)
                    }
                }
                /**
                 * Parses the current URL with java.net.URL and converts it into Properties. The
                 * result is null when the view or URL is null, or when parsing or conversion
                 * throws. For example, "about:blank" has a protocol URL rejects, so
                 * MalformedURLException is logged and null is returned. Unlike the client
                 * accessors, this does not check isMainThread.
                 */
                fun <T : WebView> getPageProperties(view: T?): Properties? {
                    var properties: Properties? = null
                    try {
                        view?.url?.let { url ->
                            properties = URL(url).toPropertyMap().toPropertiesSafe()
                        }
                    } catch (e: Exception) {
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(
                            throwable = e
                        )
                    }
                    return properties
                }
                /**
                 * Same parsing and null rules as getPageProperties, but yields the URL's
                 * interaction string instead of a property set.
                 */
                fun <T : WebView> getPageUrl(view: T?): String? {
                    var urlString: String? = null
                    try {
                        view?.url?.let { url ->
                            urlString = URL(url).toInteractionString()
                        }
                    } catch (e: Exception) {
                        (ServiceLocator.instance?.locate<Logger2?>(ServiceLocatorKeyCommon.COMMON_LOGGER)
                            ?: Logger2.defaultLogger).log(throwable = e)
                    }
                    return urlString
                }

            }
