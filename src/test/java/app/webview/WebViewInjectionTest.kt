package app.webview

import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.filelogger.AdminConfigFileLogger
import app.interactions.MxoSdk
import app.logging2.CompositeLogger
import app.runtime.ViewKeys
import app.runtime.interactionId
import app.store.MapState
import app.store.StoreApi
import app.tracking.TrackingConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.Run
import org.apache.cordova.CordovaWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The SDK's WebView injection on WebViews shown in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class WebViewInjectionTest {

    @After
    fun tearDown() {
        AdminConfigFileLogger.destroy()
        ServiceLocator.instance = null
    }

    private val activity = Run.start()
    private val cordovaWebView = ReflectionHelpers.getField<CordovaWebView>(activity, "appView").view as WebView

    // As ServiceFactoryRuntime builds RUNTIME_WEB_VIEW_INJECTOR; the view walk hands it each WebView it finds.
    private val injector = GuardedWebViewInjector(
        webViewInjector = WebViewInjector,
        store = ServiceLocator.instance!!.locate<StoreApi<MapState>>(ServiceLocatorKeyState.FLOW_STORE)!!,
        logger = CompositeLogger,
    )

    /** A WebView that a screen of the app adds, with the app's own clients, which record what reaches them. */
    private val events = mutableListOf<String>()
    private val appWebView = WebView(activity).apply {
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                events += "finished $url"
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                events += "progress $newProgress"
            }
        }
        activity.addContentView(this, ViewGroup.LayoutParams(100, 100))
    }

    @Test
    fun withWebViewTrackingOnTheAppsClientsAreWrappedAndStillGetThePageLoads() {
        // The Cordova plugin turns it off when it starts; a host app may turn it on.
        MxoSdk.setTrackingConfiguration(TrackingConfiguration.Builder().withDisableWebViewInteractionTracking(false).build())
        appWebView.loadUrl("https://127.0.0.1/start?a=1")
        injector.onAttach(appWebView)
        injector.onAttach(appWebView)

        // The WebView carries its page's interaction and query properties for the view tracking.
        assertEquals("/127.0.0.1/start", appWebView.interactionId)
        assertEquals(mapOf("a" to "1"), (appWebView.getTag(ViewKeys.PROPERTIES) as Map<*, *>).toMap())

        val viewClient = appWebView.webViewClient as InteractionWebViewClient
        assertTrue(appWebView.webChromeClient is LoggingChromeClient)
        shadowOf(appWebView).performSuccessfulPageLoadClientCallbacks()
        appWebView.loadUrl("https://127.0.0.1/page?a=1")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("progress 10", "progress 40", "progress 80", "progress 100", "finished https://127.0.0.1/page?a=1"), events)
        assertSame(viewClient, appWebView.webViewClient)

        // Cordova's own WebView takes only Cordova's client types: the injection is refused there and its clients stay.
        val cordovaClients = cordovaWebView.webViewClient to cordovaWebView.webChromeClient
        injector.onAttach(cordovaWebView)
        assertEquals(cordovaClients, cordovaWebView.webViewClient to cordovaWebView.webChromeClient)
    }

    @Test
    fun withWebViewTrackingOffAsTheCordovaPluginSetsItNothingIsWrapped() {
        MxoSdk.setTrackingConfiguration(
            TrackingConfiguration.Builder().withDisableInteractionTracking(true).withDisableWebViewInteractionTracking(true).build()
        )
        val appClients = appWebView.webViewClient to appWebView.webChromeClient

        injector.onAttach(appWebView)

        assertEquals(appClients, appWebView.webViewClient to appWebView.webChromeClient)
    }
}
