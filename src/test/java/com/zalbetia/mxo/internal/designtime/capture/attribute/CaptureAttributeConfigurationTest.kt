package com.zalbetia.mxo.internal.designtime.capture.attribute

import com.zalbetia.mxo.internal.designtime.loginAsAdmin
import com.zalbetia.mxo.internal.designtime.settle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.capture.config.createCaptureAttributeConfigurationAction
import app.capture3.CaptureDeletionDialogs
import app.menu.state.menuItemsSelector
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessage
import com.zalbetia.mxo.internal.ui.components.message.UiMessageDialog
import eu.fennonex.hvbapptan.R
import java.util.Collections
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
 * The capture attribute screen as the popover opens it for an element of the current screen
 * (createCaptureAttributeConfigurationAction), after a login, against the backend stand-in: a new capture into a
 * chosen customer attribute, an existing one loaded and updated, and the delete dialog.
 */
@RunWith(RobolectricTestRunner::class)
class CaptureAttributeConfigurationTest {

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
        backend.lists.attributes[workspace] = Collections.synchronizedList(mutableListOf(
            JSONObject().put("id", "loyalty").put("name", "Loyalty").put("dataType", "SYMBOLIC").put("enabled", true)))
        store = loginAsAdmin(context, backend)
    }

    /** Opens the design-time activity from the intent the launcher sent. */
    private fun launched() {
        assertTrue(settle { shadowOf(context).peekNextStartedActivity() != null })
        activity = Robolectric.buildActivity(DesignTimeActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
    }

    /** Configures a capture of an element as the popover does; the launcher's intent opens the screen. */
    private fun configure(path: String, elementType: String, existingId: String?) {
        store.dispatch(createCaptureAttributeConfigurationAction(path, elementType, "interaction-1", existingId))
        launched()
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
    fun aTextCaptureIntoAChosenCustomerAttributeIsCreatedOnTheBackendAndTheSuccessScreenShows() {
        login()
        configure("#email", "TEXT_FIELD", null)

        view<EditText>(R.id.mxo_capture_attribute_name_input)!!.setText("Email")
        settle()
        // Without a customer attribute, saving is refused.
        assertFalse(saveEnabled())

        pickCustomerAttribute("Loyalty")
        assertEquals("Loyalty", view<TextView>(R.id.mxo_capture_attribute_customer_attribute)!!.text.toString())
        assertTrue(settle { saveEnabled() })

        save()
        assertTrue(settle { success() != null })
        assertEquals("Capture Attribute Enabled", view<TextView>(R.id.mxo_capture_success_header)!!.text.toString())
        assertTrue(success()!!.startsWith("Email") && success()!!.contains("Loyalty"))

        val created = backend.captureAttributes.of(workspace).values.single()
        assertEquals(listOf("Email", "#email", "TEXT_FIELD", "TEXT", "loyalty", "interaction-1"),
            listOf("name", "path", "elementType", "captureType", "dataAdapterAttributeId", "interactionId")
                .map { created.getString(it) })
    }

    @Test
    fun anExistingCaptureLoadsAndSavingIsOfferedOnlyAfterAChangeWhichUpdatesIt() {
        backend.captureAttributes.of(workspace)["cp-1"] = JSONObject().put("id", "cp-1").put("name", "Email")
            .put("path", "#email").put("elementType", "TEXT_FIELD").put("captureType", "VALUE").put("enabled", false)
            .put("dataAdapterAttributeId", "loyalty").put("interactionId", "interaction-1").put("capturePhase", "ONCLICK")
        login()
        configure("#email", "TEXT_FIELD", "cp-1")

        assertTrue(settle { view<EditText>(R.id.mxo_capture_attribute_name_input)!!.text.toString() == "Email" })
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
    fun theDeleteDialogRemovesTheCaptureFromTheBackend() {
        backend.captureAttributes.of(workspace)["cp-2"] = JSONObject().put("id", "cp-2").put("name", "Old")
        login()
        var deleted = false
        CaptureDeletionDialogs.showDeleteConfirm("cp-2", false, {}, { deleted = true })
        launched()
        settle() // the message component attaches before the message shows
        fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<UiComponentMessage>().singleOrNull()
            ?.childFragmentManager?.findFragmentByTag("message") as? UiMessageDialog
        assertTrue(settle { dialog()?.dialog?.isShowing == true })
        dialog()!!.requireDialog().findViewById<View>(R.id.mxo_message_positive)!!.performClick()

        assertTrue(settle { deleted })
        assertTrue(backend.captureAttributes.of(workspace).isEmpty())
    }
}
