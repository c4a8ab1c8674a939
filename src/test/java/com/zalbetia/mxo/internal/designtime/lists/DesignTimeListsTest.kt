package com.zalbetia.mxo.internal.designtime.lists

import com.zalbetia.mxo.internal.designtime.loginAsAdmin
import com.zalbetia.mxo.internal.designtime.settle
import activitytypelist.selectedActivity
import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import app.designtime.workspace.idSelector
import app.evrizo.EvriZoListScreen
import app.navigation.stackSelector
import app.propositions.LanmeDexScreen
import app.util.InlineText
import app.util.Result
import com.zalbetia.mxo.internal.services.designtimeEvriZoDataSource
import dramevan.DrameVanScope
import elvelor.AttributeDataType
import elvelor.ElveLor
import elvelor.EvriZoRequest
import elvelor.TransformationType
import elvelor.state.elveLorSelector
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import java.util.Collections
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.menu.state.menuItemsSelector
import app.navigation.FragmentDescriptor
import app.navigation.NavigationDirection
import app.navigation.navigateToDirection
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocator
import eu.fennonex.hvbapptan.R
import mxobackend.MxoBackend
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

/** The design-time list screens as DesignTimeActivity shows them after a login, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class DesignTimeListsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val backend = MxoBackend.start()
    private val workspace = backend.workspaces.addWorkspace("site", "Workspace")
    private lateinit var store: StoreApi<MapState>

    @After
    fun tearDown() {
        ServiceLocator.instance = null
        backend.stop()
    }

    /** The SDK started in admin mode and logged in; the workspace of its site key is loaded. */
    private fun login() {
        store = loginAsAdmin(context, backend)
    }

    /** Navigates to a screen and opens the activity from the intent the launcher sends. */
    private fun open(screen: FragmentDescriptor): DesignTimeActivity {
        store.dispatch(navigateToDirection(screen))
        store.dispatch(DesignTimeActivityLauncher.launcher())
        settle { shadowOf(context).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(DesignTimeActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
    }

    private fun rows(list: RecyclerView): List<CheckedTextView> =
        (0 until list.childCount).map { list.getChildAt(it) as CheckedTextView }

    @Test
    fun activityTypesLoadFromTheEventsSortedAndTheSearchFiltersByName() {
        listOf("Purchase", "Browse", "Repurpose").forEach { backend.lists.addEvent(workspace, it) }
        login()

        val activity = open(NavigationDirection.DEFAULT)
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
        login()

        val activity = open(LanmeDexScreen)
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
    fun customerAttributesLoadSortedSearchShowTheEmptyTextAndTheResetButtonOpensTheTypes() {
        addAttributes("Country" to "SYMBOLIC", "Age" to "NUMERIC", "City" to "SYMBOLIC")
        login()

        val activity = open(EvriZoListScreen)
        settle { activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_recycler) != null }
        val list = activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_recycler)!!
        assertTrue(settle { texts(list) == listOf("Age", "City", "Country") })
        val search = activity.findViewById<EditText>(R.id.mxo_search_text)!!
        search.setText("c")
        assertTrue(settle { texts(list) == listOf("City", "Country") })
        search.setText("zzz")
        val empty = activity.findViewById<TextView>(R.id.mxo_customer_attribute_empty)!!
        assertTrue(settle { list.childCount == 0 && empty.visibility == View.VISIBLE })
        assertEquals(context.getString(R.string.mxo_no_attributes), empty.text.toString())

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
    }

    @Test
    fun creatingACustomerAttributeSavesItOnTheServerAndTheListShowsItWhileAnEmptyNameIsRefused() {
        login()
        val attributes = ServiceLocator.instance.designtimeEvriZoDataSource!!
        val key = EvriZoRequest(workspaceId = idSelector(store.state))
        val created = runBlocking {
            attributes.upsert(key, ElveLor(name = "Loyalty", alias = InlineText("loyalty"), dataType = AttributeDataType.SYMBOLIC,
                transformationType = TransformationType.LOWER_CASE))
        }
        assertEquals("Loyalty", ((created as Result.Success).value)?.name)
        val saved = backend.lists.attributes[workspace]!!.single()
        assertEquals(listOf("Loyalty", "loyalty", "SYMBOLIC", "LOWER_CASE"),
            listOf("name", "keyApiName", "type", "transformationType").map { saved.getString(it) })

        assertTrue(runBlocking { attributes.upsert(key, ElveLor(name = "")) } is Result.Failure)
        assertEquals(1, backend.lists.attributes[workspace]!!.size)

        val activity = open(EvriZoListScreen)
        settle { activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_recycler) != null }
        val list = activity.findViewById<RecyclerView>(R.id.mxo_customer_attribute_recycler)!!
        assertTrue(settle { texts(list) == listOf("Loyalty") })
    }
}
