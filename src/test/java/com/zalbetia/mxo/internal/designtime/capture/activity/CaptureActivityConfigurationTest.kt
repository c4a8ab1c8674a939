package com.zalbetia.mxo.internal.designtime.capture.activity

import com.zalbetia.mxo.internal.designtime.DesignTimeStart
import com.zalbetia.mxo.internal.designtime.settle
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.SdkMode
import app.config.runtimeMode
import app.menu.state.menuItemsSelector
import app.message.hasMessageSelector
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import eu.fennonex.hvbapptan.R
import mxobackend.MxoBackend
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The capture activity screen as the popover's rows open it on the error screen in design time, against the backend
 * stand-in: through the pickers to a created load activity that the popover, opened again, lists and deletes, after
 * which the chip's long press opens the works preview; an existing one loaded and updated; a save the backend refuses.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureActivityConfigurationTest {

    private val app = DesignTimeStart(MxoBackend.start())
    private val backend = app.backend
    private val workspace = app.workspace
    private val store get() = app.store
    private lateinit var activity: DesignTimeActivity

    @After
    fun tearDown() = app.stop()

    /** Taps the popover's row showing [text]; the capture activity screen it opens. */
    private fun open(text: String) {
        app.row(text).performClick()
        activity = app.front(DesignTimeActivity::class.java)
        assertTrue(settle { view<EditText>(R.id.mxo_capture_activity_name) != null })
    }

    /** The error screen's interaction on the backend, listing [point]. */
    private fun interactionWith(point: JSONObject) = JSONObject().put("id", "interaction-1").put("name", "Error")
        .put("trackingPointsSummaries", JSONArray().put(point))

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
    fun aLoadActivityIsConfiguredThroughThePickersAndThePopoverOpenedAgainListsAndDeletesIt() {
        val eventId = backend.lists.addEvent(workspace, "Purchase")
        backend.lists.addProposition(workspace, null, "Shoes", "PRODUCT")
        app.start()
        app.openPopover()
        open("Capture activity on load")

        view<EditText>(R.id.mxo_capture_activity_name)!!.setText("Page view")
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
        assertTrue(success(), success()!!.startsWith("Shoes \n Purchase "))
        // Its button closes the design-time screens.
        view<Button>(R.id.mxo_capture_success_button)!!.performClick()
        app.back()

        val created = backend.captureActivities.of(workspace).values.single()
        assertEquals(listOf("Page view", "ON_LOAD", "Shoes", "Purchase", eventId, backend.workspaces.interactions[workspace]!!.single().getString("id")),
            listOf("name", "trackingPointType", "propositionName", "eventTypeName", "eventTypeId", "interactionId").map { created.getString(it) })

        // Back on the screen the user closes the popover with a tap beside it: the highlights return. Opened again, it
        // lists the activity and a long press on it offers the delete, which the user confirms.
        app.tapBeside()
        assertTrue(settle { app.overlayOver(app.screen.findViewById(R.id.image_error_retry_button)!!) != null })
        app.openPopover()
        app.row("Page view").performLongClick()
        app.confirm()
        assertTrue(settle { backend.captureActivities.of(workspace).isEmpty() })
        // The chip, its spinner stopped once the lists were fetched, takes a long press: the works preview.
        app.tapChip(longPress = true)
        assertTrue(settle { runtimeMode(store.state) == SdkMode.PREVIEW_WORKS })
    }

    @Test
    fun aCustomerAttributeChosenInThePropositionsListIsRecordedInsteadOfAProposition() {
        backend.lists.addEvent(workspace, "Purchase")
        backend.lists.addProposition(workspace, null, "Shoes", "PRODUCT")
        backend.lists.attributes.computeIfAbsent(workspace) { java.util.Collections.synchronizedList(ArrayList()) }
            .add(JSONObject().put("id", "attr-1").put("name", "Loyalty").put("type", "SYMBOLIC").put("dataType", "SYMBOLIC").put("enabled", true))
        app.start()
        app.openPopover()
        open("Capture activity on load")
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
        val point = JSONObject().put("id", "tp-1").put("name", "Page view").put("trackingPointType", "ON_LOAD")
            .put("enabled", false).put("goalCompletion", false).put("propositionId", proposition.getString("id"))
            .put("propositionName", "Shoes").put("eventTypeId", eventId).put("eventTypeName", "Purchase")
            .put("interactionId", "interaction-1")
        backend.captureActivities.of(workspace)["tp-1"] = point
        app.start(interactionWith(point))
        app.openPopover()
        open("Page view")

        val name = view<EditText>(R.id.mxo_capture_activity_name)!!
        assertTrue(settle { name.text.toString() == "Page view" })
        assertTrue(settle { view<TextView>(R.id.mxo_capture_activity_type)!!.text.toString() == "Purchase" })
        assertEquals("Shoes", view<TextView>(R.id.mxo_capture_activity_proposition)!!.text.toString())
        val scope = view<CompoundButton>(R.id.mxo_capture_activity_scope)!!
        assertFalse(scope.isChecked)
        // Nothing changed yet: saving is refused.
        assertFalse(submitEnabled())

        scope.performClick()
        assertTrue(settle { submitEnabled() })
        name.setText("Page shown")
        settle()
        submit()
        assertTrue(settle { success() != null })

        val updated = backend.captureActivities.of(workspace).values.single()
        assertEquals("tp-1", updated.getString("id"))
        assertEquals("Page shown", updated.getString("name"))
        assertTrue(updated.getBoolean("enabled"))
        assertEquals("Purchase", updated.getString("eventTypeName"))
        assertTrue(backend.requests.any { it.method == "PUT" && it.path.endsWith("/trackingPoints/tp-1") })
    }

    @Test
    fun aSaveTheBackendRefusesShowsTheErrorAndStaysOnTheScreen() {
        val eventId = backend.lists.addEvent(workspace, "Purchase")
        val point = JSONObject().put("id", "tp-3").put("name", "Page view").put("trackingPointType", "ON_LOAD")
            .put("enabled", true).put("goalCompletion", false).put("dataAdapterAttributeId", "attr-1")
            .put("dataAdapterAttributeName", "Loyalty").put("eventTypeId", eventId).put("eventTypeName", "Purchase")
        backend.captureActivities.of(workspace)["tp-3"] = point
        app.start(interactionWith(point))
        app.openPopover()
        open("Page view")
        val name = view<EditText>(R.id.mxo_capture_activity_name)!!
        assertTrue(settle { name.text.toString() == "Page view" })
        assertEquals("Loyalty", view<TextView>(R.id.mxo_capture_activity_proposition)!!.text.toString())

        // Meanwhile the activity was deleted on the server: the update is answered 404.
        backend.captureActivities.of(workspace).clear()
        name.setText("Page shown")
        assertTrue(settle { submitEnabled() })
        submit()
        assertTrue(settle { hasMessageSelector(store.state) })
        assertEquals(null, success())
        assertTrue(view<EditText>(R.id.mxo_capture_activity_name) != null)
        assertTrue(backend.captureActivities.of(workspace).isEmpty())
    }
}
