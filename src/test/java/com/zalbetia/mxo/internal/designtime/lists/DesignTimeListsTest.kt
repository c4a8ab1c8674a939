package com.zalbetia.mxo.internal.designtime.lists

import com.zalbetia.mxo.internal.designtime.DesignTimeStart
import com.zalbetia.mxo.internal.designtime.settle
import activitytypelist.selectedActivity
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.state.menuItemsSelector
import app.navigation.stackSelector
import app.evrizo.EvriZoListScreen
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import dramevan.DrameVanScope
import elvelor.AttributeDataType
import elvelor.ElveLor
import elvelor.state.elveLorSelector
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
import org.robolectric.RobolectricTestRunner

/**
 * The design-time list screens as the capture screens that the popover's rows open on the error screen in design
 * time show them, against the backend stand-in; a new customer attribute made through them.
 */
@RunWith(RobolectricTestRunner::class)
class DesignTimeListsTest {

    private val app = DesignTimeStart(MxoBackend.start())
    private val backend = app.backend
    private val workspace = app.workspace
    private val store get() = app.store

    @After
    fun tearDown() = app.stop()

    /**
     * From the popover (over the retry button for a capture attribute, over the screen else) its row [row], then the
     * screen's [field]; the screen.
     */
    private fun open(row: String, field: Int): DesignTimeActivity {
        app.start()
        app.openPopover(if (row == "Capture attribute") app.screen.findViewById(R.id.image_error_retry_button)!! else app.screen.window.decorView)
        app.row(row).performClick()
        val activity = app.front(DesignTimeActivity::class.java)
        assertTrue(settle { activity.findViewById<View>(field) != null })
        activity.findViewById<View>(field)!!.performClick()
        return activity
    }

    private fun rows(list: RecyclerView): List<CheckedTextView> =
        (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }

    @Test
    fun activityTypesLoadFromTheEventsSortedAndTheSearchFiltersByName() {
        listOf("Purchase", "Browse", "Repurpose").forEach { backend.lists.addEvent(workspace, it) }
        val activity = open("Capture activity on load", R.id.mxo_capture_activity_type)
        settle { activity.findViewById<RecyclerView>(R.id.mxo_activity_type_recycler) != null }
        val list = activity.findViewById<RecyclerView>(R.id.mxo_activity_type_recycler)!!
        assertTrue(settle { list.childCount == 3 })
        assertEquals(listOf("Browse", "Purchase", "Repurpose"), rows(list).map { it.text.toString() })
        assertTrue(backend.requests.any { it.path == "one/oauth2/services/api/workspaces/$workspace/events" })

        activity.findViewById<EditText>(R.id.mxo_search_text)!!.setText("PUR")
        assertTrue(settle { list.childCount == 2 })
        assertEquals(listOf("Purchase", "Repurpose"), rows(list).map { it.text.toString() })

        assertFalse(menuItemsSelector(store.state).single().enabled)
        rows(list).first().performClick()
        settle { selectedActivity(store.state) != null }
        assertEquals("Purchase", selectedActivity(store.state)?.name?.value)
        assertTrue(menuItemsSelector(store.state).single().enabled)
    }

    private fun texts(list: RecyclerView): List<String> = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.mxo_proposition_item_text)?.text?.toString()
            ?: (list.getChildAt(it) as TextView).text.toString()
    }

    private fun addAttributes(vararg attributes: Pair<String, String>) {
        backend.lists.attributes[workspace] = Collections.synchronizedList(attributes.map { (name, type) ->
            JSONObject().put("id", name.lowercase()).put("name", name).put("dataType", type).put("enabled", true)
        }.toMutableList())
    }

    @Test
    fun propositionTreeSortedByNameOpensChildrenGoesBackSearchesAndSwitchesToSymbolicAttributes() {
        backend.lists.addProposition(workspace, null, "Savings", "PRODUCT").also {
            backend.lists.addProposition(workspace, it, "Gold", "PRODUCT")
            backend.lists.addProposition(workspace, it, "Basic", "SERVICE")
        }
        listOf("Loans", "Cards").forEach { backend.lists.addProposition(workspace, null, it, "PRODUCT") }
        addAttributes("Location" to "SYMBOLIC", "Loan amount" to "NUMERIC", "Loyalty" to "SYMBOLIC", "tid" to "SYMBOLIC")
        val activity = open("Capture activity on load", R.id.mxo_capture_activity_proposition)
        settle { activity.findViewById<RecyclerView>(R.id.mxo_proposition_recycler) != null }
        val list = activity.findViewById<RecyclerView>(R.id.mxo_proposition_recycler)!!
        assertTrue(settle { list.childCount == 3 })
        assertEquals(listOf("Cards", "Loans", "Savings"), texts(list))
        assertTrue(backend.requests.any { it.path == "one/oauth2/services/api/workspaces/$workspace/propositions/roots" })

        list.getChildAt(2).findViewById<Button>(R.id.mxo_proposition_item_expand)!!.performClick()
        assertTrue(settle { texts(list) == listOf("Basic", "Gold") })
        activity.onBackPressed()
        assertTrue(settle { texts(list) == listOf("Cards", "Loans", "Savings") })

        activity.findViewById<EditText>(R.id.mxo_search_text)!!.setText("LO")
        assertTrue(settle { texts(list) == listOf("Loans") })
        val modes = activity.findViewById<RadioGroup>(R.id.mxo_proposition_mode)!!
        modes.check(R.id.mxo_mode_attributes)
        assertTrue(settle { texts(list) == listOf("Location", "Loyalty") })
        assertFalse(menuItemsSelector(store.state).single().enabled)
        (list.getChildAt(1) as CheckedTextView).performClick()
        assertTrue(settle { menuItemsSelector(store.state).single().enabled })
        modes.check(R.id.mxo_mode_propositions)
        assertTrue(settle { texts(list) == listOf("Loans") })
    }

    @Test
    fun customerAttributesLoadSortedAndSearchedAndANewOneOfAChosenTypeIsCreatedUnderTheCapturesNameUnlessTaken() {
        addAttributes("Country" to "SYMBOLIC", "Age" to "NUMERIC", "City" to "SYMBOLIC")
        val activity = open("Capture attribute", R.id.mxo_capture_attribute_customer_attribute)
        settle { activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_recycler) != null }
        val list = activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_recycler)!!
        assertTrue(settle { texts(list) == listOf("Age", "City", "Country") })
        val search = activity.findViewById<EditText>(R.id.mxo_search_text)!!
        search.setText("c")
        assertTrue(settle { texts(list) == listOf("City", "Country") })
        search.setText("zzz")
        val empty = activity.findViewById<TextView>(R.id.mxo_customer_attribute_empty)!!
        assertTrue(settle { list.childCount == 0 && empty.visibility == View.VISIBLE })
        assertEquals(app.context.getString(R.string.mxo_no_attributes), empty.text.toString())

        activity.findViewById<Button>(R.id.mxo_customer_attribute_reset)!!.performClick()
        assertTrue(settle { stackSelector(store.state)?.peekFirst() == DrameVanScope })
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_types)?.childCount == 3 })
        val types = activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_types)!!
        assertEquals(listOf("Boolean", "Number", "Text"), texts(types))
        assertFalse(menuItemsSelector(store.state).single().enabled)
        (types.getChildAt(1) as CheckedTextView).performClick()
        assertTrue(settle { menuItemsSelector(store.state).single().enabled })
        menuItemsSelector(store.state).single().action!!.invoke()
        assertTrue(settle { stackSelector(store.state)?.peekFirst() == EvriZoListScreen && elveLorSelector(store.state) != null })
        assertEquals(AttributeDataType.NUMERIC, elveLorSelector(store.state)?.dataType)
        assertEquals(ElveLor.NEW_ID, elveLorSelector(store.state)?.id)
        // The list shows it chosen; its submit takes it back to the capture, saved under the capture's name.
        assertTrue(settle { menuItemsSelector(store.state).single().enabled })
        menuItemsSelector(store.state).single().action!!.invoke()
        assertTrue(settle { activity.findViewById<TextView>(R.id.mxo_capture_attribute_customer_attribute)?.text?.toString() == "Number" })
        activity.findViewById<EditText>(R.id.mxo_capture_attribute_name_input)!!.setText("Age")
        assertTrue(settle { menuItemsSelector(store.state).last().enabled })
        menuItemsSelector(store.state).last().action!!.invoke()

        // "Age" is taken: the backend refuses it (409) and the attribute is made under the next free name.
        assertTrue(settle { backend.captureAttributes.of(workspace).isNotEmpty() })
        assertEquals(2, backend.requests.count { it.method == "POST" && it.path.endsWith("/dataAdapterAttributes") })
        val created = backend.lists.attributes[workspace]!!.last()
        assertEquals(listOf("Age - 1", "NUMERIC"), listOf("name", "type").map { created.getString(it) })
        assertEquals(created.getString("id"), backend.captureAttributes.of(workspace).values.single().getString("dataAdapterAttributeId"))
    }
}
