package uc.talvarix.plugin

import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.Run
import org.apache.cordova.PluginResult
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import request.ParamKey

@RunWith(RobolectricTestRunner::class)
class StoragePluginTest {

    private fun call(activity: MainActivity, action: String, vararg args: String): PluginResult {
        val results = mutableListOf<PluginResult>()
        Run.call(activity, "StoragePlugin", action, JSONArray(args.toList()).toString()) { results += it }
        return results.single()
    }

    @Test
    fun preferencesAreSetReadRemovedAndCleared() {
        val activity = Run.start()
        assertEquals(PluginResult.Status.OK.ordinal, call(activity, "setValue", "prefs", "a", "1").status)
        call(activity, "setValue", "prefs", "b", "2")
        assertEquals("1", call(activity, "getValue", "prefs", "a").strMessage)
        call(activity, "removeValue", "prefs", "a")
        assertNull(call(activity, "getValue", "prefs", "a").strMessage)
        call(activity, "clear", "prefs")
        assertNull(call(activity, "getValue", "prefs", "b").strMessage)
        assertEquals("false", call(activity, "isInstallFromUpdate").message)
    }

    @Test
    fun cryptStorageKeepsValuesAndAnswersNullForAMissingKey() {
        val activity = Run.start()
        val saved = call(activity, "saveIntoCryptStorage", JSONObject().put(ParamKey.KEY.key(), "card").put(ParamKey.VALUE.key(), "4711").toString())
        assertEquals(saved.strMessage, PluginResult.Status.OK.ordinal, saved.status)
        assertEquals("4711", call(activity, "getFromCryptStorage", JSONObject().put(ParamKey.KEY.key(), "card").toString()).strMessage)
        val missing = call(activity, "getFromCryptStorage", JSONObject().put(ParamKey.KEY.key(), "other").toString())
        assertEquals(PluginResult.Status.OK.ordinal, missing.status)
        assertNull(missing.strMessage)
    }
}
