package designtime.pokerchip.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import app.auth.hasResultSelector
import app.config.ApiKey
import app.config.Configuration
import app.config.SdkModeAction
import app.config.SharedSecret
import app.config.SiteKey
import app.config.StoreAction
import app.config.Touchpoint
import app.config.UserId
import app.config.runtimeMode
import app.login.getLoginState
import app.login.performLogin
import app.message.MessageAction
import designtime.loading.ActivityAction
import app.message.hasMessageSelector
import app.state.PokerchipSelectors
import app.config.SdkMode
import app.config.Thinstance
import app.config.UserRole
import app.config.createUpdater
import app.logging2.Logger2
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeRequestDrawOverPermissionsActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.R
import eu.fennonex.hvbapptan.Run
import java.net.URI
import java.time.Duration
import mxobackend.MxoBackend
import network.state.NetworkUpdate
import org.apache.cordova.CordovaPreferences
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.util.ReflectionHelpers

/** Runs the main looper past the presenter's debounce. */
private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

private fun waitFor(check: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!check() && System.currentTimeMillis() < end) {
        settle()
        Thread.sleep(20)
    }
    assertTrue(check())
}

/** The windows added over the activity's own. */
private fun windows(activity: Activity): List<View> =
    Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl).views.filter { it !== activity.window.decorView }

/**
 * The poker chip in admin mode: the SDK started with an admin configuration and an activity
 * resumed, as the app runs it. The chip is the one the SDK's admin-mode managers put up, driven by
 * its presenter over the store.
 */
@RunWith(RobolectricTestRunner::class)
class PokerChipOverlayTest {

    private val backend = MxoBackend.start()
    private val context = RuntimeEnvironment.getApplication()
    private val admin = Configuration(
        siteKey = SiteKey("site"),
        touchpoint = Touchpoint(uri = URI("app://touchpoint")),
        thinstance = Thinstance(URI(backend.baseUrl())),
        mode = UserRole.ADMIN,
        apiKey = ApiKey("key"),
        sharedSecret = SharedSecret("secret"),
        userId = UserId("user"),
    )
    private val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }

    @Suppress("UNCHECKED_CAST")
    private val store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    /** The chip's manager is process-wide: it lets go of any chip an earlier test left. */
    private fun releaseChip() =
        (locator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER, false) as DesignTimeUiLifecycle).destroy()

    init {
        releaseChip()
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.NO_OP)
        store.dispatch(createUpdater(admin)!!)
        store.dispatch(StoreAction.Init(admin))
        store.dispatch(NetworkUpdate.HasInternet(true))
    }

    @After
    fun tearDown() {
        releaseChip()
        backend.stop()
        ServiceLocator.instance = null
    }

    private fun resumed(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { settle() }

    private fun chipOf(window: View) = (window as ViewGroup).getChildAt(0) as TextView

    private fun tap(chip: View) {
        val down = SystemClock.uptimeMillis()
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        settle()
    }

    /** Waits until the chip takes taps again (no design-time load running), then taps. */
    private fun tapWhenIdle(chip: View) {
        settle()
        waitFor { !PokerchipSelectors.designTimeActive(store.state) }
        tap(chip)
    }

    @Test
    fun theSdkPutsTheChipOverTheResumedActivityAndItFollowsTheMode() {
        ShadowSettings.setCanDrawOverlays(true)
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        settle()

        val window = windows(activity).single()
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (window.layoutParams as WindowManager.LayoutParams).type)
        val chip = chipOf(window)
        assertEquals(activity.getString(R.string.mxo_chip_brand_icon), chip.text.toString())

        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        settle()
        assertEquals(activity.getColor(R.color.mxo_chip_design_time_on_text), chip.currentTextColor)
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.PREVIEW_LIVE))
        settle()
        assertEquals(activity.getString(R.string.mxo_chip_cloud_icon), chip.text.toString())
        assertEquals(activity.getColor(R.color.mxo_chip_preview_text), chip.currentTextColor)
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.PREVIEW_LAUNCHPAD))
        settle()
        assertEquals(activity.getString(R.string.mxo_chip_rocket_icon), chip.text.toString())

        // Leaving the activity takes the chip down.
        controller.pause().stop().destroy()
        settle()
        assertTrue(windows(activity).isEmpty())
    }

    @Test
    fun aTapShowsNoInternetOpensLoginOrTogglesDesignTimeAndALongPressPreviews() {
        ShadowSettings.setCanDrawOverlays(true)
        val chip = chipOf(windows(resumed()).single())

        store.dispatch(NetworkUpdate.HasInternet(false))
        tapWhenIdle(chip)
        assertTrue(hasMessageSelector(store.state))
        assertEquals(SdkMode.DESIGN_TIME_OFF, runtimeMode(store.state))

        store.dispatch(MessageAction.ClearMessage)
        store.dispatch(NetworkUpdate.HasInternet(true))
        tapWhenIdle(chip)
        assertEquals(true, store.state.getLoginState()?.loginScreenOpen)

        backend.workspaces.addWorkspace("site", "Workspace")
        store.dispatch(performLogin("admin", "admin", false))
        waitFor { hasResultSelector(store.state) }
        // The login screen ends its loading record once the login has gone through; until then the chip spins and takes no taps.
        store.dispatch(ActivityAction.ActivityActionFailed("Login"))
        tapWhenIdle(chip)
        waitFor { runtimeMode(store.state) == SdkMode.DESIGN_TIME_ON }
        tapWhenIdle(chip)
        waitFor { runtimeMode(store.state) == SdkMode.DESIGN_TIME_OFF }

        settle()
        waitFor { !PokerchipSelectors.designTimeActive(store.state) }
        val down = SystemClock.uptimeMillis()
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10f, 10f, 0))
        waitFor { runtimeMode(store.state) == SdkMode.PREVIEW_WORKS }
    }

    @Test
    fun aDragMovesTheChipsWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        val window = windows(resumed()).single()
        val chip = chipOf(window)
        val params = window.layoutParams as WindowManager.LayoutParams

        // A drag to the left and down moves the window by as much.
        val x = params.x
        val y = params.y
        val start = SystemClock.uptimeMillis()
        chip.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100f, 100f, 0))
        chip.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, 60f, 130f, 0))
        chip.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_MOVE, 40f, 150f, 0))
        assertEquals(x - 60, params.x)
        assertEquals(y + 50, params.y)
    }

    @Test
    fun theAdminModeManagerTakesTheChipDownWhenTheModeEnds() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = resumed()
        assertEquals(1, windows(activity).size)

        store.dispatch(createUpdater(admin.copy(mode = UserRole.USER))!!)
        settle()
        assertTrue(windows(activity).isEmpty())
    }
}

/**
 * The chip when the app starts in admin mode without the draw-over permission: MainActivity, the page's
 * setConfiguration with the admin-mode preference, and the SDK's request answered in the system's settings.
 */
@RunWith(RobolectricTestRunner::class)
class PokerChipPermissionTest {

    private val backend = MxoBackend.start()
    private val device = InstrumentationRegistry.getInstrumentation()

    @After
    fun tearDown() {
        (ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER, false) as? DesignTimeUiLifecycle)?.destroy()
        backend.stop()
        ServiceLocator.instance = null
    }

    /** Starts the app in admin mode; the SDK's request asks the system, which answers [result], and finishes back to MainActivity. */
    private fun startAnswering(result: Int): MainActivity {
        ShadowSettings.setCanDrawOverlays(false)
        val main = Run.start()
        val preferences = ReflectionHelpers.getField<CordovaPreferences>(main, "preferences")
        val name = "MXO_PLUGIN_CONFIGURATION"
        // siteKey|apiKey|sharedSecret|userId|host|touchpoint|adminMode: the host is the stand-in, admin mode on.
        preferences.set(name, preferences.getString(name, null).split("|").toMutableList().apply { this[4] = backend.baseUrl(); this[6] = "true" }.joinToString("|"))
        Run.call(main, "MXOCordovaPlugin", "setConfiguration", "[]") { }
        settle()
        assertTrue(windows(main).isEmpty())

        val asked = shadowOf(main).nextStartedActivity
        assertEquals(DesignTimeRequestDrawOverPermissionsActivity::class.java.name, asked.component?.className)
        // MainActivity gives way to the SDK's request, which opens the system's overlay settings.
        device.callActivityOnPause(main)
        val request = Robolectric.buildActivity(DesignTimeRequestDrawOverPermissionsActivity::class.java, asked).setup()
        device.callActivityOnStop(main)
        val settings = shadowOf(request.get()).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        // The user answers there; the request finishes and MainActivity comes back.
        ShadowSettings.setCanDrawOverlays(result == Activity.RESULT_OK)
        shadowOf(request.get()).receiveResult(settings.intent, result, Intent())
        assertTrue(request.get().isFinishing)
        request.pause()
        device.callActivityOnRestart(main)
        device.callActivityOnStart(main)
        device.callActivityOnResume(main)
        request.stop().destroy()
        settle()
        return main
    }

    @Test
    fun afterTheUserGrantsThePermissionTheChipIsOverMainActivity() {
        val main = startAnswering(Activity.RESULT_OK)
        waitFor { windows(main).singleOrNull()?.visibility == View.VISIBLE }
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (windows(main).single().layoutParams as WindowManager.LayoutParams).type)
    }

    @Test
    fun aRefusalLeavesTheChipDownAndAsksNoMore() {
        val main = startAnswering(Activity.RESULT_CANCELED)
        assertTrue(windows(main).isEmpty())
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component != null })
    }
}
