package org.apache.cordova.inappbrowser

import android.app.AlertDialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import eu.fennonex.hvbapptan.R
import eu.fennonex.hvbapptan.Run
import org.apache.cordova.CordovaWebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The in-app browser as the page drives it: window.open's features choose UCConfiguration's layout and alert. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["org.apache.cordova.inappbrowser"])
class UCConfigurationTest {

    private val activity = Run.start()
    private val events = mutableListOf<JSONObject>()

    private fun open(features: String): InAppBrowser {
        Run.call(activity, "InAppBrowser", "open", """["https://a.example/","_blank","$features"]""") {
            events += JSONObject(it.message.toString())
        }
        return ReflectionHelpers.getField<CordovaWebView>(activity, "appView").pluginManager.getPlugin("InAppBrowser") as InAppBrowser
    }

    private fun types() = events.map { it.getString("type") }

    private fun click(view: View?) {
        view!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alert() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun layoutsFollowTheFeatures() {
        val uc = open("uclayout=uc")
        assertTrue(uc.dialog.isShowing)
        val bar = uc.dialog.window!!.decorView
        listOf(2, 4, 5).forEach { assertNotNull(bar.findViewById(it)) }
        assertFalse(uc.showLocationBar)
        assertEquals(0xFFFFFFFF.toInt(), uc.dialog.window!!.statusBarColor)

        val free = open("uclayout=freeform,animationdirection=topDown")
        val freeBar = free.dialog.window!!.decorView
        assertNotNull(freeBar.findViewById<View>(5))
        assertNull(freeBar.findViewById<View>(2))
        assertNull(freeBar.findViewById<View>(4))
        assertEquals(R.style.UCDialogTopDownAnimation, free.dialog.window!!.attributes.windowAnimations)
    }

    @Test
    fun closeAsksFirstAndConfirmExits() {
        val browser = open("uclayout=uc,ucexitalerttitle=Quit")
        click(browser.dialog.findViewById<View>(5))
        assertEquals(listOf("presentexitalert"), types())
        assertEquals("Quit", alert().findViewById<TextView>(R.id.title)!!.text.toString())

        click(alert().findViewById<View>(R.id.buttonCancel))
        assertFalse(alert().isShowing)
        assertTrue(browser.dialog.isShowing)
        assertEquals(listOf("presentexitalert"), types())

        click(browser.dialog.findViewById<View>(5))
        val dialog = browser.dialog
        click(alert().findViewById<View>(R.id.buttonConfirm))
        assertEquals(listOf("presentexitalert", "presentexitalert", "exitfromalert", "exit"), types())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun backCloseEventOnlyLeavesClosingToThePage() {
        val browser = open("uclayout=uc,backcloseeventonly=yes")
        shadowOf(browser.inAppWebView).apply { pushEntryToHistory("https://a.example/"); pushEntryToHistory("https://a.example/next") }
        click(browser.dialog.findViewById<View>(2))
        assertEquals(0, shadowOf(browser.inAppWebView).goBackInvocations)

        click(browser.dialog.findViewById<View>(5))
        click(alert().findViewById<View>(R.id.buttonConfirm))
        assertEquals(listOf("back", "presentexitalert", "exitfromalert"), types())
        assertTrue(browser.dialog.isShowing)
    }

    @Test
    fun backGoesBackThenAsksToExit() {
        val browser = open("uclayout=uc")
        shadowOf(browser.inAppWebView).apply { pushEntryToHistory("https://a.example/"); pushEntryToHistory("https://a.example/next") }
        click(browser.dialog.findViewById<View>(2))
        assertEquals(1, shadowOf(browser.inAppWebView).goBackInvocations)
        assertTrue(types().isEmpty())

        click(browser.dialog.findViewById<View>(2))
        assertEquals(listOf("presentexitalert"), types())
        assertTrue(alert().isShowing)
    }

    @Test
    fun nativeAlertReportsItsButton() {
        open("uclayout=omnichannel")
        val alertJson = """{"id":"a1","title":"T","description":"<b>D</b>","primaryButton":{"id":1,"title":"Yes"},"secondaryButton":{"id":2,"title":"No"}}"""
        assertTrue(Run.call(activity, "InAppBrowser", "showNativeAlert", "[$alertJson]") {})
        assertEquals("Yes", alert().findViewById<TextView>(R.id.buttonConfirm)!!.text.toString())
        assertEquals("D", alert().findViewById<TextView>(R.id.description)!!.text.toString())

        click(alert().findViewById<View>(R.id.buttonCancel))
        assertEquals("exitfromnativealert", events.single().getString("type"))
        assertEquals("""{"alertId":"a1","buttonId":2}""", events.single().getJSONObject("data").toString())
        assertFalse(alert().isShowing)

        Run.call(activity, "InAppBrowser", "showNativeAlert", """[{"id":"a2","primaryButton":{"id":1,"title":"OK"}}]""") {}
        assertEquals(View.GONE, alert().findViewById<View>(R.id.buttonCancel)!!.visibility)
    }

    @Test
    fun touchesSendKeepAliveAtMostEveryThirtySeconds() {
        val browser = open("uclayout=omnichannel")
        fun touch() {
            val time = SystemClock.uptimeMillis()
            browser.inAppWebView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }
        touch()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        touch()
        assertTrue(types().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        touch()
        touch()
        assertEquals(listOf("keepalive"), types())
    }

    @Test
    fun fallbackCommandIsDecodedAndSent() {
        val browser = open("uclayout=uc")
        val client = shadowOf(browser.inAppWebView).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(browser.inAppWebView, "uc-cmd:%7B%22a%22%3A%22b%2Bc%20d%22%7D"))
        assertEquals("""{"type":"message","data":{"a":"b+c d"},"isFallback":true}""", events.single().toString())

        assertTrue(client.shouldOverrideUrlLoading(browser.inAppWebView, "uc-cmd:%5B1%5D"))
        assertEquals(1, events.size)
        assertFalse(client.shouldOverrideUrlLoading(browser.inAppWebView, "https://a.example/other"))
    }
}
