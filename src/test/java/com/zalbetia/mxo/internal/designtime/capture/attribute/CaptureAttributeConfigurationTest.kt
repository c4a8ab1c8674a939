package com.zalbetia.mxo.internal.designtime.capture.attribute

import com.zalbetia.mxo.internal.designtime.DesignTimeStart
import com.zalbetia.mxo.internal.designtime.settle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.interactions.config.configurationsSelector
import app.menu.state.menuItemsSelector
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import eu.fennonex.hvbapptan.R
import java.util.Collections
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
 * The capture attribute screen as the popover's row opens it for the retry button of the error screen in design
 * time, against the backend stand-in: a new capture into a chosen customer attribute, an existing one loaded and
 * updated, and deleted from the popover.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureAttributeConfigurationTest {

    private val app = DesignTimeStart(MxoBackend.start())
    private val backend = app.backend
    private val workspace = app.workspace
    private val store get() = app.store
    private lateinit var activity: DesignTimeActivity

    @After
    fun tearDown() = app.stop()

    /** The SDK in design time on the error screen, the retry button's capture [existing] on the backend if given. */
    private fun start(existing: JSONObject? = null) {
        backend.lists.attributes[workspace] = Collections.synchronizedList(mutableListOf(
            JSONObject().put("id", "loyalty").put("name", "Loyalty").put("dataType", "SYMBOLIC").put("enabled", true)))
        if (existing == null) return app.start()
        backend.captureAttributes.of(workspace)[existing.getString("id")] = existing.put("interactionId", "interaction-1").put("type", "PAGE")
        app.start(JSONObject().put("id", "interaction-1").put("name", "Error")
            .put("capturePointsSummaries", JSONArray().put(existing)))
    }

    /** Taps the retry button's highlight and the popover's row showing [text]; the capture screen it opens. */
    private fun open(text: String) {
        app.openPopover(app.screen.findViewById(R.id.image_error_retry_button)!!)
        app.row(text).performClick()
        activity = app.front(DesignTimeActivity::class.java)
        assertTrue(settle { view<EditText>(R.id.mxo_capture_attribute_name_input) != null })
    }

    private fun <T : View> view(id: Int): T? = activity.findViewById(id)

    private fun saveEnabled() = menuItemsSelector(store.state).lastOrNull()?.enabled == true

    /** Taps the screen's menu item as the action bar does. */
    private fun save() = menuItemsSelector(store.state).last().action!!.invoke()

    private fun success(): String? =
        view<TextView>(R.id.mxo_capture_success_message)?.text?.toString()?.takeIf { it.isNotEmpty() }

    /** Opens the customer attribute list from the screen, picks a row and submits it; the list closes back. */
    private fun pickCustomerAttribute(name: String) {
        view<TextView>(R.id.mxo_capture_attribute_customer_attribute)!!.performClick()
        assertTrue(settle { row(name) != null })
        row(name)!!.performClick()
        assertTrue(settle { menuItemsSelector(store.state).lastOrNull()?.enabled == true })
        save()
        assertTrue(settle {
            view<RecyclerView>(R.id.mxo_customer_attribute_recycler) == null &&
                view<EditText>(R.id.mxo_capture_attribute_name_input) != null
        })
    }

    private fun row(text: String): View? {
        val list = view<RecyclerView>(R.id.mxo_customer_attribute_recycler) ?: return null
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull {
            ((it as? TextView) ?: it.findViewById<TextView>(R.id.mxo_proposition_item_text))?.text?.toString() == text
        }
    }

    @Test
    fun theButtonsTextCapturedIntoAChosenCustomerAttributeIsCreatedOnTheBackendAndTheSuccessScreenShows() {
        start()
        open("Capture attribute")

        view<EditText>(R.id.mxo_capture_attribute_name_input)!!.setText("Retry text")
        settle()
        // Without a customer attribute, saving is refused.
        assertFalse(saveEnabled())

        pickCustomerAttribute("Loyalty")
        assertEquals("Loyalty", view<TextView>(R.id.mxo_capture_attribute_customer_attribute)!!.text.toString())
        assertTrue(settle { saveEnabled() })

        save()
        assertTrue(settle { success() != null })
        assertEquals("Capture Attribute Enabled", view<TextView>(R.id.mxo_capture_success_header)!!.text.toString())
        assertTrue(success()!!.startsWith("Retry text") && success()!!.contains("Loyalty"))

        val created = backend.captureAttributes.of(workspace).values.single()
        assertEquals(listOf("Retry text", RETRY_PATH, "loyalty", backend.workspaces.interactions[workspace]!!.single().getString("id")),
            listOf("name", "path", "dataAdapterAttributeId", "interactionId").map { created.getString(it) })
    }

    @Test
    fun anExistingCaptureLoadsAndSavingIsOfferedOnlyAfterAChangeWhichUpdatesIt() {
        start(JSONObject().put("id", "cp-1").put("name", "Retry text").put("path", RETRY_PATH).put("elementType", "DISPLAY_ELEM")
            .put("captureType", "VALUE").put("enabled", false).put("dataAdapterAttributeId", "loyalty")
            .put("dataAdapterAttributeName", "Loyalty").put("capturePhase", "ONCLICK"))
        open("Retry text")

        assertTrue(settle { view<EditText>(R.id.mxo_capture_attribute_name_input)!!.text.toString() == "Retry text" })
        assertTrue(settle { view<TextView>(R.id.mxo_capture_attribute_customer_attribute)!!.text.toString() == "Loyalty" })
        val enabled = view<CompoundButton>(R.id.mxo_capture_attribute_enabled)!!
        assertFalse(enabled.isChecked)
        assertFalse(saveEnabled())

        enabled.performClick()
        assertTrue(settle { saveEnabled() })
        save()
        assertTrue(settle { success() != null })

        val updated = backend.captureAttributes.of(workspace).values.single()
        assertEquals("cp-1", updated.getString("id"))
        assertTrue(updated.getBoolean("enabled"))
        assertEquals("VALUE", updated.getString("captureType"))
        assertTrue(backend.requests.any { it.method == "PUT" && it.path.endsWith("/capturePoints/cp-1") })
    }

    @Test
    fun aLongPressOnTheCaptureOffersTheDeleteWhichRemovesItAndTheConfigurationIsReloaded() {
        start(JSONObject().put("id", "cp-2").put("name", "Retry text").put("path", RETRY_PATH))
        app.openPopover(app.screen.findViewById(R.id.image_error_retry_button)!!)
        app.row("Retry text").performLongClick()
        app.confirm()

        assertTrue(settle { backend.captureAttributes.of(workspace).isEmpty() })
        assertTrue(settle { configurationsSelector(store.state)?.singleOrNull()?.captureAttributeSummaries?.isEmpty() == true })
    }

    private companion object {
        const val RETRY_PATH = "/ImageErrorActivity/image_error_retry_button"
    }
}
