package com.zalbetia.mxo.internal.legacy

import android.os.Looper
import android.view.View
import android.widget.TextView
import app.interactions.ViewIds
import com.zalbetia.mxo.internal.services.ServiceLocator
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.R
import mxobackend.MxoBackend
import mxobackend.RuntimeEndpoints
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
 * The SDK's automatic (legacy) tracking as the app starts it: MXOInitProvider registers the activity tracker,
 * which walks the resumed activity's views and sends what stands for an interaction to the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyTrackingTest {

    private val backend = MxoBackend.start()
    private val touchpoint = "android://bank.app"

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(what: String, check: () -> Boolean) = backend.waitFor(what, check)

    private fun started(): MainActivity = backend.startedWithTracking(touchpoint)

    private fun sent(uri: String): List<RuntimeEndpoints.Interaction> =
        backend.runtime.interactions.filter { it.uri == uri }

    @Test
    fun aResumedActivitysScreenIsSentAsAnAutomaticInteraction() {
        started()
        Robolectric.buildActivity(ImageErrorActivity::class.java).setup()
        waitFor("the screen's interaction") { sent("$touchpoint/ImageErrorActivity").isNotEmpty() }
        assertEquals("POST", sent("$touchpoint/ImageErrorActivity").first().method)
    }

    @Test
    fun aCaptureInTheAnswerSendsTheCapturedViewsValueBackAsAProperty() {
        backend.runtime.directives["$touchpoint/ImageErrorActivity"] = JSONObject()
            .put("captures", JSONArray().put(JSONObject().put("id", "retryLabel").put("path", "/ImageErrorActivity/image_error_retry_button")))
        started()
        Robolectric.buildActivity(ImageErrorActivity::class.java).setup()
        waitFor("the captured property") { sent("$touchpoint/ImageErrorActivity").any { it.method == "PUT" } }
        assertEquals(mapOf("retryLabel" to "Retry"), sent("$touchpoint/ImageErrorActivity").single { it.method == "PUT" }.properties)
    }

    @Test
    fun aClickOnAViewTrackedByTheAnswerIsSentForItsInteraction() {
        backend.runtime.directives["$touchpoint/ImageErrorActivity"] = JSONObject()
            .put("trackers", JSONArray().put(JSONObject().put("id", "retried").put("path", "/ImageErrorActivity/image_error_retry_button")))
        started()
        val activity = Robolectric.buildActivity(ImageErrorActivity::class.java).setup().get()
        val retry = activity.findViewById<View>(R.id.image_error_retry_button)!!
        waitFor("the tracker") { app.capture.ViewTagStore.isReported(retry) }
        retry.performClick()
        waitFor("the click") { sent("$touchpoint/ImageErrorActivity").any { it.method == "PUT" } }
        assertEquals(mapOf("retried" to ""), sent("$touchpoint/ImageErrorActivity").single { it.method == "PUT" }.properties)
        // The activity's own click handling still ran.
        assertTrue(activity.isFinishing)
    }

    /** The answer to the screen's interaction holds a mini notification's markup as its optimization. */
    private fun answeredWithMiniNotification(presentationTime: Int) {
        val markup = JSONObject().put("type", "mini-bottom").put("presentation-time", presentationTime)
            .put("message", JSONObject().put("text", "Rate us"))
        val data = JSONObject().put("actions", JSONArray().put(JSONObject().put("markup", markup.toString())))
        backend.runtime.directives["$touchpoint/ImageErrorActivity"] = JSONObject().put("optimizations", JSONArray().put(
            JSONObject().put("path", "/ImageErrorActivity")
                .put("data", java.util.Base64.getEncoder().encodeToString(data.toString().toByteArray()))))
    }

    @Test
    fun anOptimizationInTheAnswerIsShownAsTheMiniNotificationAndATapTakesItOffForGood() {
        answeredWithMiniNotification(60_000)
        started()
        val screen = Robolectric.buildActivity(ImageErrorActivity::class.java).setup()
        val activity = screen.get()
        waitFor("the mini notification") { activity.findViewById<View>(ViewIds.MINI_NOTIFICATION) != null }
        val mini = activity.findViewById<MiniNotificationView>(ViewIds.MINI_NOTIFICATION)!!
        assertEquals("Rate us", (mini.getChildAt(0) as TextView).text.toString())
        mini.performClick()
        assertNull(activity.findViewById(ViewIds.MINI_NOTIFICATION))
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.findViewById(ViewIds.MINI_NOTIFICATION))
    }

    @Test
    fun theMiniNotificationIsDismissedWhenItsPresentationTimeIsOver() {
        answeredWithMiniNotification(1_000)
        started()
        val screen = Robolectric.buildActivity(ImageErrorActivity::class.java).setup()
        val activity = screen.get()
        waitFor("the mini notification") { activity.findViewById<View>(ViewIds.MINI_NOTIFICATION) != null }
        waitFor("the dismissal") { activity.findViewById<View>(ViewIds.MINI_NOTIFICATION) == null }
        screen.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.findViewById(ViewIds.MINI_NOTIFICATION))
    }
}
