package telemetry

import app.config.runtimeOnly
import app.dispatchers.DispatcherProvider
import app.filelogger.AdminConfigFileLogger
import app.logging2.CompositeLogger
import app.network.http.newClient
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.Run
import mxobackend.MxoBackend
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The X-MXO-SDK header that the SDK's HTTP clients send, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TelemetryHeaderTest {

    private val backend = MxoBackend.start()

    @After
    fun stop() {
        backend.stop()
        AdminConfigFileLogger.destroy()
        ServiceLocator.instance = null
    }

    @Test
    fun everyRequestCarriesTheTelemetryOfTheStoreAndNoInternalHeader() {
        Run.start()
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        val end = System.currentTimeMillis() + 10_000
        while (getState(store.state)?.gradleVersion == null && System.currentTimeMillis() < end) Thread.sleep(20)
        // What the bridge's setCordovaVersion hands to the runtime telemetry reporter.
        StoreTelemetryReporter.report(TelemetryReporter.TelemetryData("cordova", "10.1.1", "2.0.0"))

        // The interceptor as the runtime interaction client adds it.
        val client = newClient(CompositeLogger, DispatcherProvider.DEFAULT) {
            addInterceptor(TelemetryApiFactory.createApi(store))
        }.get(OkHttpClient::class.java)!!
        val url = backend.baseUrl() + "one/oauth1/rt/api/2.0/interaction"
        client.newCall(Request.Builder().url(url).header("TELEMETRY-IS-AUTOMATIC", "false").build()).execute().close()
        client.newCall(Request.Builder().url(url).build()).execute().close()

        val tail = "${!runtimeOnly(store.state)};7.6;7.4.2;1.1.0;"
        val (manual, automatic) = backend.requests
        assertEquals("android;35;1.1.2;cordova;10.1.1;2.0.0;true;$tail", manual.header("X-MXO-SDK"))
        assertNull(manual.header("TELEMETRY-IS-AUTOMATIC"))
        // Without the internal header the call counts as automatic.
        assertEquals("android;35;1.1.2;cordova;10.1.1;2.0.0;false;$tail", automatic.header("X-MXO-SDK"))
    }
}
