package com.zalbetia.mxo.cordova

import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import mxobackend.MxoBackend
import org.apache.cordova.PluginResult
import app.device.locationSelector
import app.interactions.MxoSdk
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** MXOCordovaPlugin as Cordova makes it from config.xml, called as the web page calls it. */
@RunWith(RobolectricTestRunner::class)
class MXOCordovaPluginTest {

    private fun call(activity: MainActivity, action: String, args: String = "[]"): PluginResult {
        val results = mutableListOf<PluginResult>()
        assertTrue(Run.call(activity, "MXOCordovaPlugin", action, args) { results += it })
        return results.single()
    }

    private fun ok(activity: MainActivity, action: String, args: String = "[]"): String =
        call(activity, action, args).also { assertEquals(it.message, PluginResult.Status.OK.ordinal, it.status) }.message.orEmpty()

    private fun configured(): MainActivity = Run.start().also { ok(it, "setConfiguration") }

    @Test
    fun setConfigurationTakesThePreferenceAndGetConfigurationAnswersIt() {
        val config = JSONObject(ok(configured(), "getConfiguration"))
        assertEquals("hvbapptan", config.getString("siteKey"))
        assertEquals("https://127.0.0.1:8443/", config.getString("host"))
        assertEquals("android://eu.fennonex.hvbapptan", config.getString("touchpoint"))
    }

    @Test
    fun loggingConfiguration() {
        val activity = configured()
        ok(activity, "setLoggingConfiguration", """[{"levels":["WARN"],"components":["INTERACTION"]}]""")
        val config = JSONObject(ok(activity, "getLoggingConfiguration"))
        assertEquals("[\"WARN\"]", config.getJSONArray("levels").toString())
        assertEquals("[\"INTERACTION\"]", config.getJSONArray("components").toString())
    }

    @Test
    fun identityTransferAndOptOutConfigurations() {
        val activity = configured()
        ok(activity, "setIdentityTransferConfiguration",
            """[{"disableIdentityTransfer":"true","excludeList":[{"value":"https://a.example/"}]}]""")
        assertTrue(JSONObject(ok(activity, "getIdentityTransferConfiguration")).getBoolean("disableIdentityTransfer"))
        ok(activity, "setOptOutConfiguration", """[{"optOut":true,"optInOptions":["CITY_COUNTRY_DETECTION"]}]""")
        val optOut = JSONObject(ok(activity, "getOptOutConfiguration"))
        assertTrue(optOut.getBoolean("optOut"))
        assertEquals("[\"CITY_COUNTRY_DETECTION\"]", optOut.getJSONArray("optInOptions").toString())
    }

    @Test
    fun automaticInteractionTrackingConfiguration() {
        val activity = configured()
        assertFalse(JSONObject(ok(activity, "getAutomaticInteractionTrackingConfiguration")).getBoolean("usingCustomWebViewClient"))
        ok(activity, "setAutomaticInteractionTrackingConfiguration", """[{"usingCustomWebViewClient":"TRUE"}]""")
        val config = JSONObject(ok(activity, "getAutomaticInteractionTrackingConfiguration"))
        assertTrue(config.getBoolean("usingCustomWebViewClient"))
        // The plugin turns automatic tracking off when Cordova loads it.
        assertTrue(config.getBoolean("disableInteractionTracking"))
    }

    @Test
    fun locationVersionAndTelemetry() {
        val activity = configured()
        ok(activity, "processLocation", """[{"latitude":48.1,"longitude":11.5,"horizontalAccuracy":5,"timestamp":1700000000000}]""")
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        assertEquals(48.1f, locationSelector(store.state).locationLatitude!!.value, 0.001f)
        assertEquals(MxoSdk.getSdkVersion(), JSONArray("[${ok(activity, "getVersion")}]").getString(0))
        ok(activity, "setCordovaVersion", """[{"mxoSdkVersion":"1","cordovaVersion":"10.1.1"}]""")
    }

    @Test
    fun unknownActionIsRefusedAndBadArgumentsAreAnswered() {
        val activity = configured()
        assertFalse(Run.call(activity, "MXOCordovaPlugin", "noSuchAction", "[]") { })
        val bad = call(activity, "processLocation", """[{"latitude":"north"}]""")
        assertEquals(PluginResult.Status.ERROR.ordinal, bad.status)
        assertTrue(bad.message, bad.message.contains("Invalid Arguments provided."))
    }

    @Test
    fun sendInteractionReachesTheBackendAndTheTidItGivesIsKeptUntilCleared() {
        System.setProperty("mxobackend.port", "8443")
        val backend = MxoBackend.start()
        try {
            val activity = configured()
            // No tid yet: an empty success, or the empty tid the identity data source loads when none is stored.
            assertTrue(ok(activity, "getTid").trim('"') in setOf("OK", ""))
            val response = JSONObject(ok(activity, "sendInteraction", """[{"interaction":"/home","properties":{"segment":"gold"}}]"""))
            val tid = response.getString("tid")
            assertTrue(backend.requests.single().body.contains("segment"))
            assertEquals(tid, JSONArray("[${ok(activity, "getTid")}]").getString(0))
            ok(activity, "clearTid")
            assertTrue(ok(activity, "getTid").trim('"') in setOf("OK", ""))
        } finally {
            backend.stop()
            System.clearProperty("mxobackend.port")
        }
    }
}
