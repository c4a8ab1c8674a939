package tracking.listeners

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RatingBar
import app.capture.ViewTagStore
import com.zalbetia.mxo.internal.services.ServiceLocator
import eu.fennonex.hvbapptan.R
import java.time.Duration
import com.zalbetia.mxo.internal.legacy.startedWithTracking
import com.zalbetia.mxo.internal.legacy.waitFor
import mxobackend.MxoBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uc.talvarix.plugin.ImageErrorActivity

/**
 * Value changes of the views that the backend's answer names, as the SDK's automatic tracking follows them: a
 * captured view's later value is captured again, a tracked view's change is sent for its interaction.
 */
@RunWith(RobolectricTestRunner::class)
class ValueChangeTrackingTest {

    private val backend = MxoBackend.start()
    private val touchpoint = "android://bank.app"
    private val screen = "$touchpoint/ImageErrorActivity"

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(what: String, check: () -> Boolean) = backend.waitFor(what, check)

    /** The SDK configured against the stand-in with automatic tracking on, then a screen holding a rating bar. */
    private fun screenWith(view: View): View {
        backend.startedWithTracking(touchpoint)
        val controller = Robolectric.buildActivity(ImageErrorActivity::class.java).create()
        (controller.get().findViewById<View>(R.id.image_error_retry_button)!!.parent as ViewGroup).addView(view)
        controller.start().postCreate(null).resume().visible()
        return view
    }

    private fun puts(): List<Map<String, String>> =
        backend.runtime.interactions.filter { it.uri == screen && it.method == "PUT" }.map { it.properties }

    @Test
    fun aCapturedRatingIsCapturedAgainOnceItHasStoodStillForTwoSeconds() {
        backend.runtime.directives[screen] = JSONObject()
            .put("captures", JSONArray().put(JSONObject().put("id", "rating").put("path", "/ImageErrorActivity/RatingBar0")))
        val bar = screenWith(RatingBar(RuntimeEnvironment.getApplication())) as RatingBar
        waitFor("the first capture") { puts().isNotEmpty() && ViewTagStore.getTargetListener(bar) != null }
        bar.rating = 2f
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        bar.rating = 3.5f
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(listOf(mapOf("rating" to "0.0")), puts())
        waitFor("the changed rating") { puts().size > 1 }
        Thread.sleep(500)
        assertEquals(listOf(mapOf("rating" to "0.0"), mapOf("rating" to "3.5")), puts())
    }

    @Test
    fun aCapturedRadioGroupsCheckIsCapturedAsTheButtonsTextAndTheGroupsOwnListenerStillRuns() {
        backend.runtime.directives[screen] = JSONObject()
            .put("captures", JSONArray().put(JSONObject().put("id", "answer").put("path", "/ImageErrorActivity/RadioGroup0")))
        val context = RuntimeEnvironment.getApplication()
        val group = RadioGroup(context)
        val yes = RadioButton(context).apply { id = View.generateViewId(); text = "Yes" }
        group.addView(yes)
        val checked = mutableListOf<Int>()
        group.setOnCheckedChangeListener { _, id -> checked.add(id) }
        screenWith(group)
        waitFor("the follower") { ViewTagStore.getTargetListener(group) != null }
        yes.performClick()
        waitFor("the checked answer") { puts().isNotEmpty() }
        assertEquals(listOf(mapOf("answer" to "Yes")), puts())
        assertEquals(listOf(yes.id), checked)
    }

    @Test
    fun aRatingOnARatingBarTrackedByTheAnswerIsSentForItsInteraction() {
        backend.runtime.directives[screen] = JSONObject()
            .put("trackers", JSONArray().put(JSONObject().put("id", "rated").put("path", "/ImageErrorActivity/RatingBar0")))
        val ratings = mutableListOf<Float>()
        val bar = RatingBar(RuntimeEnvironment.getApplication())
        bar.setOnRatingBarChangeListener { _, rating, _ -> ratings.add(rating) }
        screenWith(bar)
        waitFor("the tracker") { ViewTagStore.isReported(bar) }
        bar.rating = 4f
        waitFor("the rating") { puts().isNotEmpty() }
        assertEquals(listOf(mapOf("rated" to "")), puts())
        // The bar's own listener still ran.
        assertEquals(listOf(4f), ratings)
    }
}
