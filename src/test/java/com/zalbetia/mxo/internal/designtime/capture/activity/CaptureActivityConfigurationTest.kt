package com.zalbetia.mxo.internal.designtime.capture.activity

import com.zalbetia.mxo.internal.designtime.loginAsAdmin
import com.zalbetia.mxo.internal.designtime.settle
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.capture4.createCaptureAction
import app.designtime.workspace.idSelector
import app.menu.state.menuItemsSelector
import app.message.hasMessageSelector
import app.store.MapState
import app.store.StoreApi
import app.util.Result
import capture.activity.CaptureTrigger
import capture.activity.http.CaptureActivity
import captureactivity.CaptureActivityItem
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.designtimeCaptureActivityDataSource
import eu.fennonex.hvbapptan.R
import kotlinx.coroutines.runBlocking
import mxobackend.MxoBackend
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The capture activity screen as the popover opens it for an element of the current screen (createCaptureAction),
 * after a login, against the backend stand-in: through the pickers to a created activity, an existing one loaded
 * and updated, and deleted.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureActivityConfigurationTest {

    private val context = RuntimeEnvironment.getApplication()
    private val backend = MxoBackend.start()
    private val workspace = backend.workspaces.addWorkspace("site", "Workspace")
    private lateinit var store: StoreApi<MapState>
    private lateinit var activity: DesignTimeActivity

    @After
    fun tearDown() {
        ServiceLocator.instance = null
        backend.stop()
    }

    private fun login() {
        store = loginAsAdmin(context, backend)
    }

    /** Configures a capture activity of an element as the popover does; the launcher's intent opens the screen. */
    private fun configure(path: String, trigger: CaptureTrigger, existingId: String?) {
        store.dispatch(createCaptureAction(path, "interaction-1", trigger, existingId))
        settle { shadowOf(context).peekNextStartedActivity() != null }
        activity = Robolectric.buildActivity(DesignTimeActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        assertTrue(settle { view<EditText>(R.id.mxo_capture_activity_name) != null })
    }

    private fun <T : View> view(id: Int): T? = activity.findViewById(id)

    private fun submitEnabled() = menuItemsSelector(store.state).lastOrNull()?.enabled == true

    /** Taps the screen's menu item as the action bar does. */
    private fun submit() = menuItemsSelector(store.state).last().action!!.invoke()

    /** Picks a row of the list the screen opened and submits it; the list closes back to the screen. */
    private fun pick(recycler: Int, text: String) {
        assertTrue(settle { rowsOf(recycler).any { it.text.toString() == text } })
        rowsOf(recycler).first { it.text.toString() == text }.performClick()
        assertTrue(settle { submitEnabled() })
        submit()
        assertTrue(settle { view<RecyclerView>(recycler) == null && view<EditText>(R.id.mxo_capture_activity_name) != null })
    }

    private fun rowsOf(recycler: Int): List<CheckedTextView> {
        val list = view<RecyclerView>(recycler) ?: return emptyList()
        return (0 until list.childCount).map { list.getChildAt(it) }
            .mapNotNull { it as? CheckedTextView ?: it.findViewById<CheckedTextView>(R.id.mxo_proposition_item_text) }
    }

    private fun success(): String? =
        view<TextView>(R.id.mxo_capture_success_message)?.text?.toString()?.takeIf { it.isNotEmpty() }

    @Test
    fun aClickActivityIsConfiguredThroughThePickersCreatedOnTheBackendAndTheSuccessScreenShows() {
        backend.lists.addEvent(workspace, "Purchase")
        backend.lists.addProposition(workspace, null, "Shoes", "PRODUCT")
        login()
        configure("#buy", CaptureTrigger.ON_CLICK, null)

        view<EditText>(R.id.mxo_capture_activity_name)!!.setText("Buy button")
        settle()
        // Without a proposition or attribute and an activity type, submitting is refused.
        assertFalse(submitEnabled())

        view<TextView>(R.id.mxo_capture_activity_proposition)!!.performClick()
        pick(R.id.mxo_proposition_recycler, "Shoes")
        assertEquals("Shoes", view<TextView>(R.id.mxo_capture_activity_proposition)!!.text.toString())
        assertFalse(submitEnabled())

        view<TextView>(R.id.mxo_capture_activity_type)!!.performClick()
        pick(R.id.mxo_activity_type_recycler, "Purchase")
        assertEquals("Purchase", view<TextView>(R.id.mxo_capture_activity_type)!!.text.toString())
        assertTrue(settle { submitEnabled() })

        submit()
        assertTrue(settle { success() != null })
        assertEquals("Capture Activity Enabled", view<TextView>(R.id.mxo_capture_success_header)!!.text.toString())
        assertTrue(success()!!.contains("Shoes") && success()!!.contains("Purchase"))
        // Its button closes the design-time screens.
        view<Button>(R.id.mxo_capture_success_button)!!.performClick()
        assertTrue(settle { activity.isFinishing })

        val created = backend.captureActivities.of(workspace).values.single()
        assertEquals("Buy button", created.getString("name"))
        assertEquals("#buy", created.getString("path"))
        assertEquals("ON_CLICK", created.getString("trackingPointType"))
        assertEquals("Shoes", created.getString("propositionName"))
        assertEquals("Purchase", created.getString("eventTypeName"))
        assertEquals("interaction-1", created.getString("interactionId"))
    }

    @Test
    fun aCustomerAttributeChosenInThePropositionsListIsRecordedInsteadOfAProposition() {
        backend.lists.addEvent(workspace, "Purchase")
        backend.lists.addProposition(workspace, null, "Shoes", "PRODUCT")
        backend.lists.attributes.computeIfAbsent(workspace) { java.util.Collections.synchronizedList(ArrayList()) }
            .add(JSONObject().put("id", "attr-1").put("name", "Loyalty").put("type", "SYMBOLIC").put("dataType", "SYMBOLIC").put("enabled", true))
        login()
        configure("#page", CaptureTrigger.ON_LOAD, null)
        view<EditText>(R.id.mxo_capture_activity_name)!!.setText("Page view")

        view<TextView>(R.id.mxo_capture_activity_proposition)!!.performClick()
        assertTrue(settle { view<RadioButton>(R.id.mxo_mode_attributes) != null })
        view<RadioButton>(R.id.mxo_mode_attributes)!!.performClick()
        pick(R.id.mxo_proposition_recycler, "Loyalty")
        assertEquals("Loyalty", view<TextView>(R.id.mxo_capture_activity_proposition)!!.text.toString())

        view<TextView>(R.id.mxo_capture_activity_type)!!.performClick()
        pick(R.id.mxo_activity_type_recycler, "Purchase")
        assertTrue(settle { submitEnabled() })
        submit()
        assertTrue(settle { success() != null })

        val created = backend.captureActivities.of(workspace).values.single()
        assertEquals("Loyalty", created.getString("dataAdapterAttributeName"))
        assertEquals("ON_LOAD", created.getString("trackingPointType"))
        // Only a click activity sends the element's path.
        assertFalse(created.has("path") && !created.isNull("path"))
        assertFalse(created.has("propositionId") && !created.isNull("propositionId"))
    }

    @Test
    fun anExistingActivityLoadsItsScopeSwitchChangesItAndSavingUpdatesIt() {
        val eventId = backend.lists.addEvent(workspace, "Purchase")
        val proposition = backend.lists.addProposition(workspace, null, "Shoes", "PRODUCT")
        backend.captureActivities.of(workspace)["tp-1"] = JSONObject().put("id", "tp-1").put("name", "Buy button")
            .put("path", "#buy").put("trackingPointType", "ON_CLICK").put("enabled", false).put("goalCompletion", false)
            .put("propositionId", proposition.getString("id")).put("propositionName", "Shoes")
            .put("eventTypeId", eventId).put("eventTypeName", "Purchase").put("interactionId", "interaction-1")
        login()
        configure("#buy", CaptureTrigger.ON_CLICK, "tp-1")

        val name = view<EditText>(R.id.mxo_capture_activity_name)!!
        assertTrue(settle { name.text.toString() == "Buy button" })
        assertTrue(settle { view<TextView>(R.id.mxo_capture_activity_type)!!.text.toString() == "Purchase" })
        assertEquals("Shoes", view<TextView>(R.id.mxo_capture_activity_proposition)!!.text.toString())
        val scope = view<CompoundButton>(R.id.mxo_capture_activity_scope)!!
        assertFalse(scope.isChecked)
        // Nothing changed yet: saving is refused.
        assertFalse(submitEnabled())

        scope.performClick()
        assertTrue(settle { submitEnabled() })
        name.setText("Buy now")
        settle()
        submit()
        assertTrue(settle { success() != null })

        val updated = backend.captureActivities.of(workspace).values.single()
        assertEquals("tp-1", updated.getString("id"))
        assertEquals("Buy now", updated.getString("name"))
        assertTrue(updated.getBoolean("enabled"))
        assertEquals("Purchase", updated.getString("eventTypeName"))
        assertTrue(backend.requests.any { it.method == "PUT" && it.path.endsWith("/trackingPoints/tp-1") })
    }

    @Test
    fun aSaveTheBackendRefusesShowsTheErrorAndStaysOnTheScreen() {
        val eventId = backend.lists.addEvent(workspace, "Purchase")
        backend.captureActivities.of(workspace)["tp-3"] = JSONObject().put("id", "tp-3").put("name", "Buy button")
            .put("trackingPointType", "ON_LOAD").put("enabled", true).put("goalCompletion", false)
            .put("dataAdapterAttributeId", "attr-1").put("dataAdapterAttributeName", "Loyalty")
            .put("eventTypeId", eventId).put("eventTypeName", "Purchase")
        login()
        configure("#page", CaptureTrigger.ON_LOAD, "tp-3")
        val name = view<EditText>(R.id.mxo_capture_activity_name)!!
        assertTrue(settle { name.text.toString() == "Buy button" })
        assertEquals("Loyalty", view<TextView>(R.id.mxo_capture_activity_proposition)!!.text.toString())

        // Meanwhile the activity was deleted on the server: the update is answered 404.
        backend.captureActivities.of(workspace).clear()
        name.setText("Buy now")
        assertTrue(settle { submitEnabled() })
        submit()
        assertTrue(settle { hasMessageSelector(store.state) })
        assertEquals(null, success())
        assertTrue(view<EditText>(R.id.mxo_capture_activity_name) != null)
        assertTrue(backend.captureActivities.of(workspace).isEmpty())
    }

    @Test
    fun deleteRemovesTheActivityFromTheBackend() {
        backend.captureActivities.of(workspace)["tp-2"] = JSONObject().put("id", "tp-2").put("name", "Old")
            .put("trackingPointType", "ON_LOAD").put("enabled", true).put("goalCompletion", false)
        login()
        val dataSource = ServiceLocator.instance.designtimeCaptureActivityDataSource!!
        val key = CaptureActivityItem(idSelector(store.state), CaptureActivity.idOf("tp-2"))

        assertEquals("Old", (runBlocking { dataSource.retrieve(key) } as Result.Success).value?.name)
        assertEquals(Result.Success(true), runBlocking { dataSource.delete(key) })
        assertTrue(backend.captureActivities.of(workspace).isEmpty())
        assertTrue(runBlocking { dataSource.retrieve(key) } is Result.Failure)
    }
}
