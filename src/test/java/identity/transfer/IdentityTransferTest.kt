package identity.transfer

import android.os.Looper
import app.interactions.sendOutboundLink
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocator
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import java.net.URI
import mxobackend.MxoBackend
import org.apache.cordova.CordovaWebView
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Identity transfer as the app runs it: the Cordova actions, the woven aspects and the outbound link, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class IdentityTransferTest {

    private val backend = System.setProperty("mxobackend.port", "8443").let { MxoBackend.start() }

    @After
    fun stop() {
        backend.stop()
        System.clearProperty("mxobackend.port")
    }

    private fun call(activity: MainActivity, action: String, args: String): PluginResult =
        mutableListOf<PluginResult>().also { results ->
            assertTrue(Run.call(activity, "MXOCordovaPlugin", action, args) { results += it })
        }.single()

    private fun ok(activity: MainActivity, action: String, args: String = "[]"): String =
        call(activity, action, args).also { assertEquals(it.message, PluginResult.Status.OK.ordinal, it.status) }.message.orEmpty()

    private fun url(activity: MainActivity, action: String, args: String): String =
        JSONArray("[${ok(activity, action, args)}]").getString(0)

    /** Started and configured, with the tid the stand-in gives and bank.example on the include list. */
    private fun withTid(): Pair<MainActivity, String> {
        val activity = Run.start().also { ok(it, "setConfiguration") }
        val tid = JSONObject(ok(activity, "sendInteraction", """[{"interaction":"/home"}]""")).getString("tid")
        ok(activity, "setIdentityTransferConfiguration", """[{"disableIdentityTransfer":"false",
            "includeList":[{"value":"https://bank.example/"}],"excludeList":[{"value":"https://bank.example/private"}]}]""")
        return activity to tid
    }

    @Test
    fun generateIdentityTransferUrlFollowsTheListsAndTheDisableFlag() {
        val (activity, tid) = withTid()
        assertEquals("https://bank.example/offers?a=1&tid=$tid", url(activity, "generateIdentityTransferUrl", """["https://bank.example/offers?a=1"]"""))
        assertEquals("https://bank.example/private/x", url(activity, "generateIdentityTransferUrl", """["https://bank.example/private/x"]"""))
        assertEquals("https://other.example/", url(activity, "generateIdentityTransferUrl", """["https://other.example/"]"""))

        ok(activity, "setIdentityTransferConfiguration", """[{"disableIdentityTransfer":"true"}]""")
        assertEquals("https://bank.example/offers", url(activity, "generateIdentityTransferUrl", """["https://bank.example/offers"]"""))

        // With no SDK services to generate it, the action answers the bridge's error.
        ServiceLocator.instance = null
        val failed = call(activity, "generateIdentityTransferUrl", """["https://bank.example/offers"]""")
        assertEquals(PluginResult.Status.ERROR.ordinal, failed.status)
        assertTrue(failed.message, failed.message.contains("Generated URL was null."))
    }

    @Test
    fun processDeepLinkWithoutALinkAnswersTheBridgesError() {
        val failed = call(Run.start().also { ok(it, "setConfiguration") }, "processDeepLink", "[]")
        assertEquals(PluginResult.Status.ERROR.ordinal, failed.status)
        assertTrue(failed.message, failed.message.contains("Error processing deeplink."))
        assertTrue(backend.runtime.interactions.isEmpty())
    }

    @Test
    fun aViewUrlTheAppStartsIsRewrittenByTheWovenAspect() {
        val (activity, tid) = withTid()
        // The page's external link: Cordova starts a VIEW Intent from the activity.
        ReflectionHelpers.getField<CordovaWebView>(activity, "appView").showWebPage("https://bank.example/offers?a=1", true, false, null)

        assertEquals("https://bank.example/offers?a=1&tid=$tid", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun anOutboundLinkSendsTheClickInteractionAndANonHttpLinkIsRefused() {
        Run.start().also { ok(it, "setConfiguration") }
        sendOutboundLink(URI("https://bank.example/offers?campaign=spring"), true)
        val end = System.currentTimeMillis() + 10_000
        while (backend.runtime.interactions.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val sent = backend.runtime.interactions.single()
        assertEquals(listOf("POST", "android://eu.fennonex.hvbapptan/mxo-click", mapOf("campaign" to "spring")),
            listOf(sent.method, sent.uri, sent.properties))

        assertThrows(MxoException::class.java) { sendOutboundLink(URI("ftp://bank.example/file"), true) }
    }
}
