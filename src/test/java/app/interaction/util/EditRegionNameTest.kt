package app.interaction.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import app.config.ApiKey
import app.config.Configuration
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.config.UserRole
import app.config.createUpdater
import app.designtime.touchpoints.touchpointsMessage
import app.interactions.config.configurationsSelector
import app.login.performLogin
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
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
import org.robolectric.shadows.ShadowAlertDialog
import uc.talvarix.plugin.ImageErrorActivity

/**
 * The edit region name job in admin mode, as the SDK runs it against the backend stand-in: with
 * design time on, a tap on the screen's highlighted region opens the popover, whose edit button
 * shows the screen interaction's name in a dialog; save renames the interaction on the backend,
 * cancel only closes the dialog.
 */
@RunWith(RobolectricTestRunner::class)
class EditRegionNameTest {

    /** A screen of a platform activity, without support fragments. */
    class PlainScreen : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(TextView(this).apply { text = "Plain" })
        }
    }

    private val backend = MxoBackend.start()
    private val context = RuntimeEnvironment.getApplication()
    private val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }
    private val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    private val workspace = backend.workspaces.addWorkspace("site", "Workspace")

    /** The highlighter's and the popover's managers are process-wide: they let go of what an earlier test left. */
    private fun releasePopover() =
        listOf(ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHTER_MANAGER, ServiceLocatorKeyDesignTime.DESIGNTIME_POPOVER_MANAGER)
            .forEach { (locator.locate(it, false) as DesignTimeUiLifecycle).destroy() }

    @After
    fun stop() {
        releasePopover()
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
            Thread.sleep(20)
        }
        assertTrue(backend.requests.map { it.method + " " + it.path }.toString(), check())
    }

    private fun popover(): PopupWindow? = shadowOf(context).latestPopupWindow?.takeIf { it.isShowing }

    private fun editButton(): View? = popover()?.contentView?.findViewById(R.id.mxo_popover_edit_name_button)

    /** Taps the popover's edit button; the dialog it opens. */
    private fun openDialog(): AlertDialog {
        editButton()!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowAlertDialog.getLatestAlertDialog().also { assertTrue(it.isShowing) }
    }

    private fun stored() = backend.workspaces.interactions[workspace]!!.single()

    /**
     * Starts the SDK in admin mode on a screen of the given activity class, logs in, turns design
     * time on and taps the screen's highlighted region as the highlighter shows it: the popover opens.
     */
    private fun openPopoverOn(activity: Class<out Activity>) {
        releasePopover()
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.DEFAULT)
        val configuration = Configuration(
            siteKey = SiteKey("site"),
            touchpoint = Touchpoint(uri = URI("app://touchpoint")),
            thinstance = Thinstance(URI(backend.baseUrl())),
            mode = UserRole.ADMIN,
            apiKey = ApiKey("key"),
            sharedSecret = SharedSecret("secret"),
            userId = UserId("user"),
        )
        store.dispatch(createUpdater(configuration)!!)
        store.dispatch(NetworkUpdate.HasInternet(true))
        Robolectric.buildActivity(activity).setup()
        // The tracker walks the screen 300 ms after the resume.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        store.dispatch(performLogin("admin", "admin", false))
        waitFor { touchpointsMessage(store.state).isNotEmpty() }
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        waitFor { configurationsSelector(store.state)?.isNotEmpty() == true }

        val screen = "/" + activity.simpleName
        waitFor { HighlightOverlay.getInstance().getOverlay(screen) != null }
        HighlightOverlay.getInstance().getOverlay(screen).performClick()
        waitFor { editButton() != null }
    }

    @Test
    fun thePopoversEditButtonRenamesTheScreensInteractionOnSaveAndCancelOnlyCloses() {
        openPopoverOn(ImageErrorActivity::class.java)

        val dialog = openDialog()
        val field = shadowOf(dialog).view as EditText
        assertEquals(stored().getString("name"), field.text.toString())
        field.setText("Error screen")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { stored().getString("name") == "Error screen" }
        assertEquals("/ImageErrorActivity", stored().getString("path"))
        val puts = backend.requests.count { it.method == "PUT" }
        assertEquals(1, puts)

        waitFor { editButton() != null }
        val again = openDialog()
        (shadowOf(again).view as EditText).setText("Other")
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertFalse(again.isShowing)
        assertEquals(puts, backend.requests.count { it.method == "PUT" })
        assertEquals("Error screen", stored().getString("name"))
    }

    @Test
    fun onAnActivityWithoutSupportFragmentsThePlatformDialogRenamesIt() {
        openPopoverOn(PlainScreen::class.java)

        val dialog = openDialog()
        (shadowOf(dialog).view as EditText).setText("Plain screen")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { stored().getString("name") == "Plain screen" }
        assertEquals("/PlainScreen", stored().getString("path"))
    }
}
