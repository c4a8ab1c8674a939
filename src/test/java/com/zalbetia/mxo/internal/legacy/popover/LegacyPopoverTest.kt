package com.zalbetia.mxo.internal.legacy.popover

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.config.ApiKey
import app.config.Configuration
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.SharedSecret
import app.config.SiteKey
import app.config.StoreAction
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.config.createUpdater
import app.designtime.touchpoints.touchpointsMessage
import app.logging2.Logger2
import app.highlighter.epic.HighlighterManager
import app.interactions.config.configurationsSelector
import app.login.performLogin
import app.message.selectMessageState
import app.popover.state.PopOverSelectors
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.R
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import popover.epic.TabType
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uc.talvarix.plugin.ImageErrorActivity
import java.net.URI
import java.time.Duration

/**
 * With design time on, the elements of the screen that its interaction configuration names are highlighted; a tap
 * opens the popover with its tabs, from which the capture screens open and a point is deleted.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyPopoverTest {

    private val backend = MxoBackend.start()
    private val context = RuntimeEnvironment.getApplication()
    private val locator = ServiceLocatorAndroid(context)
    private val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    private lateinit var activity: Activity

    init {
        ServiceLocator.instance = locator
    }

    @After
    fun stop() {
        HighlighterManager.destroy()
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertTrue(backend.requests.map { it.method + " " + it.path }.toString(), check())
    }

    /**
     * The error screen in front, an admin login, and the screen's interaction capturing the retry button's text into
     * a customer attribute; then design time on.
     */
    private fun designTimeOnTheErrorScreen() {
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.DEFAULT)
        activity = Robolectric.buildActivity(ImageErrorActivity::class.java).setup().get()
        // The tracker walks the screen 300 ms after the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val configuration = Configuration(
            siteKey = SiteKey("site"), touchpoint = Touchpoint(uri = URI("app://touchpoint")),
            thinstance = Thinstance(URI(backend.baseUrl())), mode = UserRole.ADMIN, apiKey = ApiKey("key"),
            sharedSecret = SharedSecret("secret"), userId = UserId("user"),
        )
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(StoreAction.Init(configuration))
        store.dispatch(performLogin("admin", "admin", false))
        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        val point = JSONObject().put("id", "cp1").put("name", "Retry text").put("path", RETRY_PATH)
            .put("type", "PAGE").put("dataAdapterAttributeName", "Reason")
        backend.captureAttributes.of(workspace)["cp1"] = point
        backend.workspaces.interactions[workspace]!!.add(
            JSONObject().put("id", "ia1").put("touchpointId", touchpointsMessage(store.state)).put("name", "Error")
                .put("path", "/ImageErrorActivity").put("capturePointsSummaries", JSONArray().put(point))
        )
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        waitFor { overlayOver(R.id.image_error_retry_button) != null }
    }

    /** The tappable overlay the highlighter laid over a view of the screen. */
    private fun overlayOver(viewId: Int): View? {
        val target = IntArray(2).also { activity.findViewById<View>(viewId)!!.getLocationOnScreen(it) }
        val decor = activity.window.decorView as ViewGroup
        return (1 until decor.childCount).map { decor.getChildAt(it) }.firstOrNull { overlay ->
            val at = IntArray(2).also { overlay.getLocationOnScreen(it) }
            overlay.visibility == View.VISIBLE && overlay.hasOnClickListeners() && at.contentEquals(target)
        }
    }

    private fun drawableOf(view: View) = shadowOf(view.background).createdFromResId

    /** The content of the popover that is showing. */
    private fun popover(): View {
        val window = shadowOf(context).latestPopupWindow
        assertTrue(window != null && window.isShowing)
        return window!!.contentView
    }

    private fun text(id: Int) = popover().findViewById<TextView>(id)!!.text.toString()

    private fun tapRetry() {
        overlayOver(R.id.image_error_retry_button)!!.performClick()
        waitFor { shadowOf(context).latestPopupWindow?.isShowing == true && text(R.id.mxo_popover_attribute_name) == "Retry text" }
    }

    @Test
    fun theElementTheConfigurationNamesIsHighlighted() {
        designTimeOnTheErrorScreen()

        val named = drawableOf(overlayOver(R.id.image_error_retry_button)!!)
        assertTrue(named in setOf(R.drawable.mxo_overlay_selected, R.drawable.mxo_overlay_selected_disabled))
        assertNotEquals(named, drawableOf(overlayOver(R.id.image_error_exit_button)!!))
    }

    @Test
    fun tappingItOpensThePopoverWhoseTabsSwitchAndWhoseRowOpensTheCaptureScreen() {
        designTimeOnTheErrorScreen()

        tapRetry()
        assertEquals("Error", text(R.id.mxo_popover_title_text))
        assertTrue(popover().findViewById<RadioButton>(R.id.mxo_popover_element_tab)!!.isChecked)
        assertEquals("Attribute: Reason", text(R.id.mxo_popover_attribute_value))

        popover().findViewById<RadioButton>(R.id.mxo_popover_region_tab)!!.performClick()
        waitFor { PopOverSelectors.selectedTab(store.state) == TabType.REGION_TAB }
        waitFor { popover().findViewById<View>(R.id.mxo_popover_region_header)!!.visibility == View.VISIBLE }
        assertTrue(popover().findViewById<RadioButton>(R.id.mxo_popover_region_tab)!!.isChecked)
        popover().findViewById<RadioButton>(R.id.mxo_popover_element_tab)!!.performClick()
        waitFor { PopOverSelectors.selectedTab(store.state) == TabType.ELEMENT_TAB }

        waitFor { popover().findViewById<View?>(R.id.mxo_popover_attribute_name) != null }
        (popover().findViewById<View>(R.id.mxo_popover_attribute_name)!!.parent as View).performClick()
        waitFor { shadowOf(context).peekNextStartedActivity() != null }
        val screen = Robolectric.buildActivity(DesignTimeActivity::class.java, shadowOf(context).nextStartedActivity).setup().get()
        waitFor { screen.findViewById<EditText>(R.id.mxo_capture_attribute_name_input) != null }
    }

    @Test
    fun deletingTheSelectedPointReloadsTheConfigurationTheHighlightReads() {
        designTimeOnTheErrorScreen()
        tapRetry()
        assertTrue(PopOverSelectors.elementItem(store.state)!!.isSelected)

        // A long press offers the delete; the user confirms it.
        (popover().findViewById<View>(R.id.mxo_popover_attribute_name)!!.parent as View).performLongClick()
        waitFor { store.state.selectMessageState()?.onPositiveClick != null }
        store.state.selectMessageState()!!.onPositiveClick!!.invoke()

        waitFor { backend.requests.any { it.method == "DELETE" && it.path.endsWith("/capturePoints/cp1") } }
        waitFor { configurationsSelector(store.state)?.singleOrNull()?.captureAttributeSummaries?.isEmpty() == true }
        assertEquals(RETRY_PATH, PopOverSelectors.elementItem(store.state)!!.getPath())
        assertTrue(shadowOf(context).latestPopupWindow!!.isShowing)
    }

    private companion object {
        const val RETRY_PATH = "/ImageErrorActivity/image_error_retry_button"
    }
}
