package app.preview

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.WindowManagerImpl
import android.widget.RadioButton
import android.widget.TextView
import app.config.ApiKey
import app.config.Configuration
import app.config.SdkMode
import app.config.SharedSecret
import app.config.SiteKey
import app.config.StoreAction
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.config.createUpdater
import app.config.getReleaseState
import app.config.runtimeMode
import app.config.sdkModeEpic
import app.designtime.touchpoints.touchpointsMessage
import app.interaction.exchange.ViewTagStore
import app.logging2.Logger2
import app.login.performLogin
import app.navigation.stackSelector
import app.runtime.interactionId
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.adminconfig.ui.AdminConfigScreen
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceFactoryCommon
import com.zalbetia.mxo.internal.services.ServiceFactoryDesignTime
import com.zalbetia.mxo.internal.services.ServiceFactoryIdentity
import com.zalbetia.mxo.internal.services.ServiceFactoryInteractionMap
import com.zalbetia.mxo.internal.services.ServiceFactoryNetwork
import com.zalbetia.mxo.internal.services.ServiceFactoryOptOut
import com.zalbetia.mxo.internal.services.ServiceFactoryPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceFactoryPreferences
import com.zalbetia.mxo.internal.services.ServiceFactoryRuntime
import com.zalbetia.mxo.internal.services.ServiceFactorySQL
import com.zalbetia.mxo.internal.services.ServiceFactorySecurity
import com.zalbetia.mxo.internal.services.ServiceFactoryStateStore
import com.zalbetia.mxo.internal.services.ServiceFactoryUpgrade
import com.zalbetia.mxo.internal.services.ServiceFactoryWork
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyLegacy
import app.config.ElementConfig
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.R
import java.net.URI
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
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * The preview panel in a preview mode, as the admin-mode managers put it over the resumed activity: it shows the
 * releases and the works/launchpad/live choices; a choice switches the mode and resends the screen's interaction
 * for the chosen release; the settings button opens the admin configuration; exit returns to the last design-time mode.
 */
@RunWith(RobolectricTestRunner::class)
class PreviewPanelTest {

    private val backend = MxoBackend.start()
    private val context = RuntimeEnvironment.getApplication()
    private var activity: Activity? = null

    /** The legacy tracking (not built yet) gives the views of the screen: here the activity's root, standing for /Home. */
    private val screenViews = object : ViewTagStore {
        override fun bindView(tagName: String, view: View) = Unit
        override fun unbindView(tagName: String, view: View) = Unit
        override fun getViews(): List<View> = listOfNotNull(activity?.window?.decorView)
        override fun clearBindings() = Unit
        override fun getNames(): Set<String> = emptySet()
        override fun getTag(id: String): ElementConfig? = null
        override fun putTag(id: String, tag: ElementConfig) = Unit
    }

    /** The SDK's factories as ServiceLocatorAndroid lists them, after the legacy tracking's screen views. */
    private val locator = object : ServiceLocator() {
        init {
            factories += ServiceFactory { key -> if (key == ServiceLocatorKeyLegacy.LEGACY_MXO_CONTEXT) screenViews else null }
            factories += listOf(
                ServiceFactoryCommon(this), ServiceFactoryStateStore(this), ServiceFactorySQL(this),
                ServiceFactoryPreferences(this), ServiceFactoryWork(this), ServiceFactoryUpgrade(this),
                ServiceFactorySecurity(this), ServiceFactoryNetwork(this), ServiceFactoryOptOut(this),
                ServiceFactoryPhoneConfiguration(context, this), ServiceFactoryDesignTime(this),
                ServiceFactoryInteractionMap(this), ServiceFactoryRuntime(this), ServiceFactoryIdentity(this),
            )
        }
    }.also { ServiceLocator.instance = it }

    @Suppress("UNCHECKED_CAST")
    private val store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    @After
    fun stop() {
        PreviewPanelManager.destroy()
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(backend.requests.map { it.method + " " + it.path }.toString(), check())
    }

    /** The preview panel's window over the activity, if shown. */
    private fun panel(): View? =
        Shadow.extract<ShadowWindowManagerImpl>(activity!!.windowManager as WindowManagerImpl).views
            .firstOrNull { it.findViewById<View>(R.id.preview_panel_btn_works) != null }

    private fun overlay(): View? =
        Shadow.extract<ShadowWindowManagerImpl>(activity!!.windowManager as WindowManagerImpl).views
            .firstOrNull { it.findViewById<View>(R.id.preview_panel_overlay_tid_text_view) != null }

    /** The interactions that reached the backend, each as its uri and the release it was sent for. */
    private fun sent() = backend.runtime.interactions.map { it.uri + " " + it.pv }

    private fun View.button(id: Int): RadioButton = findViewById<RadioButton>(id)!!

    @Test
    fun thePanelShowsTheReleasesSwitchesTheModeAndExitsToDesignTime() {
        ShadowSettings.setCanDrawOverlays(true)
        val workspace = backend.workspaces.addWorkspace("site", "Workspace")
        // Ids are base64 numbers: a negative one is in the works; "Current" is live, nothing is on the launchpad.
        backend.workspaces.addRelease(workspace, "LTM=", "Draft", false, false)
        backend.workspaces.addRelease(workspace, "Nw==", "Current", false, true)
        val configuration = Configuration(
            siteKey = SiteKey("site"), touchpoint = Touchpoint(uri = URI("app://touchpoint")),
            thinstance = Thinstance(URI(backend.baseUrl())), mode = UserRole.ADMIN,
            apiKey = ApiKey("key"), sharedSecret = SharedSecret("secret"), userId = UserId("user"),
        )
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(StoreAction.Init(configuration))
        store.dispatch(performLogin("admin", "admin", false))
        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        store.dispatch(sdkModeEpic(SdkMode.DESIGN_TIME_ON))
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.NO_OP)
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        activity = first.get()
        activity!!.window.decorView.interactionId = "/Home"

        // The poker chip's long press enters the preview; its tap in a preview mode opens the panel.
        store.dispatch(sdkModeEpic(SdkMode.PREVIEW_WORKS))
        waitFor { store.state.getReleaseState()?.releases?.size == 2 }
        waitFor { sent() == listOf("app://touchpoint/Home LTM=") }
        store.dispatch(PreviewPanelVisibilityAction.Show)
        waitFor { panel() != null }
        val panel = panel()!!
        assertTrue(panel.button(R.id.preview_panel_btn_works).isChecked)
        assertTrue(panel.button(R.id.preview_panel_btn_works).isEnabled)
        assertFalse(panel.button(R.id.preview_panel_btn_launchpad).isEnabled)
        assertTrue(panel.button(R.id.preview_panel_btn_launchpad).text.contains(context.getString(R.string.th_launchpad_unavailable)))
        val live = panel.button(R.id.preview_panel_btn_live)
        assertTrue(live.isEnabled)
        assertTrue(live.text.toString(), live.text.startsWith(context.getString(R.string.th_live) + " Current"))
        assertTrue(overlay()!!.findViewById<TextView>(R.id.preview_panel_overlay_tid_text_view)!!.text.startsWith("TID:"))

        // Live: the mode switches, the panel closes and the screen's interaction goes out for the live release.
        live.performClick()
        waitFor { sent().contains("app://touchpoint/Home Nw==") }
        assertEquals(SdkMode.PREVIEW_LIVE, runtimeMode(store.state))
        waitFor { panel() == null }

        // The SDK settings button opens the admin configuration in the design-time activity.
        store.dispatch(PreviewPanelVisibilityAction.Show)
        waitFor { panel() != null }
        assertTrue(panel()!!.button(R.id.preview_panel_btn_live).isChecked)
        // The TID shares the preview URL of the live release.
        overlay()!!.findViewById<View>(R.id.preview_panel_overlay_tid_text_view)!!.performClick()
        val shared = shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.contains("/Nw==?") && shared.contains("&live#"))
        panel()!!.findViewById<View>(R.id.preview_panel_close_btn)!!.performClick()
        waitFor { stackSelector(store.state)?.peek() == AdminConfigScreen }
        assertEquals(DesignTimeActivity::class.java.name, shadowOf(context).nextStartedActivity.component?.className)

        // Exit preview returns to the design-time mode the preview was entered from.
        panel()!!.button(R.id.preview_panel_btn_exit).performClick()
        waitFor { runtimeMode(store.state) == SdkMode.DESIGN_TIME_ON }
        waitFor { panel() == null }

        // Once the activity is gone, the panel opens over the next one.
        first.pause().stop().destroy()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        store.dispatch(sdkModeEpic(SdkMode.PREVIEW_WORKS))
        store.dispatch(PreviewPanelVisibilityAction.Show)
        waitFor { panel() != null }
    }
}
