package com.zalbetia.mxo.internal.legacy

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import app.interactions.ViewIds
import com.zalbetia.mxo.internal.services.ServiceLocator
import mxobackend.MxoBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import uc.talvarix.plugin.ImageErrorActivity

/**
 * An optimization answered as the full-screen notification, as the SDK's automatic tracking shows it (the
 * setup of LegacyTrackingTest): the image fetched from the stand-in over the blurred screen, a tap on the image
 * accepts it, a tap beside it dismisses it.
 */
@RunWith(RobolectricTestRunner::class)
class FullScreenNotificationTest {

    private val backend = MxoBackend.start()
    private val touchpoint = "android://bank.app"
    private val screenUri = "$touchpoint/ImageErrorActivity"

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(what: String, check: () -> Boolean) = backend.waitFor(what, check)

    /** A 3x2 BMP whose bytes are all below 0x80, so the stand-in's text body carries it unchanged. */
    private fun bmp(): String {
        fun le(value: Int, size: Int) = (0 until size).map { (value shr (8 * it) and 0xff).toChar() }.joinToString("")
        val row = "\u0010\u0020\u0070".repeat(3) + "\u0000".repeat(3)
        return "BM" + le(54 + 2 * 12, 4) + le(0, 4) + le(54, 4) + le(40, 4) + le(3, 4) + le(2, 4) + le(1, 2) +
            le(24, 2) + le(0, 4) + le(2 * 12, 4) + le(0, 16) + row + row
    }

    /** The screen's answer holds a full-screen markup whose image the stand-in serves, and one response. */
    private fun startedWithFullScreenAnswer(): org.robolectric.android.controller.ActivityController<ImageErrorActivity> {
        backend.route("GET", "images/offer.bmp") { MxoBackend.Response(200, bmp()).header("Content-Type", "image/bmp") }
        val markup = JSONObject().put("type", "full").put("image", JSONObject().put("image-url", backend.baseUrl() + "images/offer.bmp"))
        val response = JSONObject().put("code", "offer-taken").put("sentiment", "positive")
            .put("targetUrl", "https://bank.example/offer").put("target", "external")
        val data = JSONObject().put("actions", JSONArray().put(JSONObject().put("markup", markup.toString())
            .put("asset", JSONObject().put("responses", JSONArray().put(response)))))
        backend.runtime.directives[screenUri] = JSONObject().put("optimizations", JSONArray().put(
            JSONObject().put("path", "/ImageErrorActivity")
                .put("data", java.util.Base64.getEncoder().encodeToString(data.toString().toByteArray()))))

        backend.startedWithTracking(touchpoint)
        val screen = Robolectric.buildActivity(ImageErrorActivity::class.java).setup()
        waitFor("the full-screen notification") { screen.get().findViewById<View>(ViewIds.FULL_SCREEN_NOTIFICATION) != null }
        return screen
    }

    private fun responseCodesSent() = backend.runtime.interactions.filter { it.method == "PUT" }.mapNotNull { it.properties["_RESP_CODE_"] }

    @Test
    fun theFullScreenNotificationShowsItsImageOverTheBlurredScreenAndATapOnItAcceptsIt() {
        val screen = startedWithFullScreenAnswer()
        val activity = screen.get()
        val overlay = activity.findViewById<View>(ViewIds.FULL_SCREEN_NOTIFICATION)!!
        assertEquals(activity.window.decorView.width / 2, (overlay.background as BitmapDrawable).bitmap.width)
        val image = activity.findViewById<ImageView>(ViewIds.FULL_SCREEN_NOTIFICATION_IMAGE)!!
        assertEquals(3, (image.drawable as BitmapDrawable).bitmap.width)

        image.performClick()
        assertNull(activity.findViewById(ViewIds.FULL_SCREEN_NOTIFICATION))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://bank.example/offer", opened.dataString)
        waitFor("the response code") { responseCodesSent().isNotEmpty() }
        assertEquals(listOf("offer-taken"), responseCodesSent())

        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.findViewById(ViewIds.FULL_SCREEN_NOTIFICATION))
    }

    @Test
    fun aTapBesideTheImageDismissesTheFullScreenNotificationWithoutAnAnswer() {
        val screen = startedWithFullScreenAnswer()
        val activity = screen.get()
        activity.findViewById<View>(ViewIds.FULL_SCREEN_NOTIFICATION)!!.performClick()
        assertNull(activity.findViewById(ViewIds.FULL_SCREEN_NOTIFICATION))

        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.findViewById(ViewIds.FULL_SCREEN_NOTIFICATION))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(responseCodesSent().isEmpty())
    }
}
