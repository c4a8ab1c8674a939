package com.zalbetia.mxo.internal.designtime.lists

import activitytypelist.selectedActivity
import android.os.Looper
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.config.ApiKey
import app.config.Configuration
import app.config.SharedSecret
import app.config.SiteKey
import app.config.StoreAction
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.config.createUpdater
import app.designtime.workspace.getWorkspaceState
import app.login.performLogin
import app.menu.state.menuItemsSelector
import app.navigation.FragmentDescriptor
import app.navigation.NavigationDirection
import app.navigation.navigateToDirection
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.R
import java.net.URI
import java.time.Duration
import mxobackend.MxoBackend
import network.state.NetworkUpdate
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

    private fun settle(until: () -> Boolean = { true }): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (until()) return true
            Thread.sleep(10)
        }
        return until()
    }

    /** The SDK started in admin mode and logged in; the workspace of its site key is loaded. */
    @Suppress("UNCHECKED_CAST")
    private fun login() {
        val configuration = Configuration(
            siteKey = SiteKey("site"),
            touchpoint = Touchpoint(uri = URI("app://touchpoint")),
            thinstance = Thinstance(URI(backend.baseUrl())),
            mode = UserRole.ADMIN,
            apiKey = ApiKey("key"),
            sharedSecret = SharedSecret("secret"),
            userId = UserId("user"),
        )
        val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }
        store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(StoreAction.Init(configuration))
        store.dispatch(performLogin("admin", "admin", false))
        assertTrue(settle { store.state.getWorkspaceState()?.workspace != null })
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
}
