package uc.talvarix.plugin

import eu.fennonex.hvbapptan.Run
import org.apache.cordova.PluginResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XClientPluginTest {

    @Test
    fun initAnswersOk() {
        val results = mutableListOf<PluginResult>()
        assertTrue(Run.call(Run.start(), "XClientPlugin", "init", """["https://a.example","id"]""") { results += it })
        assertEquals(PluginResult.Status.OK.ordinal, results.single().status)
        assertEquals("""{"status":"OK"}""", results.single().strMessage)
    }

    @Test
    fun initWithoutArgumentsSendsNoAnswer() {
        val results = mutableListOf<PluginResult>()
        assertTrue(Run.call(Run.start(), "XClientPlugin", "init", "[]") { results += it })
        assertTrue(results.isEmpty())
    }
}
