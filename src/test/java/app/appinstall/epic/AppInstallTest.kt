package app.appinstall.epic

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.zalbetia.mxo.internal.initialization.MXOInitProvider
import com.zalbetia.mxo.internal.services.ServiceLocator
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import mxobackend.InteractionMapEndpoints
import mxobackend.MxoBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app-install interaction as the app starts it (MXOInitProvider, MainActivity, the device's network, the page's
 * setConfiguration, the interaction map fetched), against the backend stand-in: an automatic interaction, so held
 * back while the bridge keeps automatic tracking off; sent once, never at a later start; not while opted out.
 */
@RunWith(RobolectricTestRunner::class)
class AppInstallTest {

    private val app = RuntimeEnvironment.getApplication()
    private val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val backend = System.setProperty("mxobackend.port", "8443").let { MxoBackend.start() }
    // The site key and touchpoint of MXO_PLUGIN_CONFIGURATION in config.xml.
    private val site = "hvbapptan"
    private val touchpoint = "android://eu.fennonex.hvbapptan"
    private val trackingOn = "setAutomaticInteractionTrackingConfiguration" to """[{"disableInteractionTracking":false}]"""

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("mxobackend.port")
        ServiceLocator.instance = null
    }

    private fun page(activity: MainActivity, action: String, args: String = "[]") =
        assertTrue(Run.call(activity, "MXOCordovaPlugin", action, args) { })

    /** A start of the app, with the page's [calls] before its setConfiguration; until the interaction map is fetched. */
    private fun start(vararg calls: Pair<String, String>): MainActivity {
        val fetched = fetches()
        val callbacks = shadowOf(connectivity).networkCallbacks.size
        Robolectric.setupContentProvider(MXOInitProvider::class.java)
        val activity = Run.start()
        // The device answers a newly registered network callback with the network it has.
        waitFor { shadowOf(connectivity).networkCallbacks.size > callbacks }
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        calls.forEach { (action, args) -> page(activity, action, args) }
        page(activity, "setConfiguration")
        waitFor { fetches() > fetched }
        settle(100)
        return activity
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) settle(1)
        assertTrue(backend.requests.map { it.method + " " + it.path }.toString(), check())
    }

    /** Lets a send that is under way reach the stand-in. */
    private fun settle(times: Int) = repeat(times) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fetches() = backend.requests.count { it.path == InteractionMapEndpoints.INTERACTION_MAP }

    private fun installs() = backend.runtime.interactions.filter { it.uri == "$touchpoint/mxo-app-install" }

    @Test
    fun theAppInstallWaitsForAutomaticTrackingThenGoesOnceAndNotAtTheNextStart() {
        backend.interactionMap.put(site, touchpoint, "/mxo-app-install")
        // MXOCordovaPlugin turns automatic tracking off, which refuses automatic interactions such as this one.
        start()
        assertEquals(0, installs().size)

        // Each later start fetches a changed map, which reloads the stored was-sent flag.
        backend.interactionMap.put(site, touchpoint, "/mxo-app-install", "/home")
        start(trackingOn)
        waitFor { installs().isNotEmpty() }
        assertEquals(listOf("POST", site), installs().single().let { listOf(it.method, it.sk) })

        backend.interactionMap.put(site, touchpoint, "/mxo-app-install", "/home", "/offers")
        start(trackingOn)
        assertEquals(1, installs().size)
    }

    @Test
    fun whileOptedOutTheAppInstallIsNotSentAndOnceOptedInItIs() {
        backend.interactionMap.put(site, touchpoint, "/mxo-app-install")
        val activity = start(trackingOn, "setOptOutConfiguration" to """[{"optOut":true}]""")
        assertEquals(0, installs().size)

        page(activity, "setOptOutConfiguration", """[{"optOut":false}]""")
        backend.interactionMap.put(site, touchpoint, "/mxo-app-install", "/home")
        start(trackingOn)
        waitFor { installs().size == 1 }
    }
}
