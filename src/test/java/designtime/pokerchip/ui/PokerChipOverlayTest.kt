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
import app.config.Configuration
import app.config.SdkMode
import app.config.Thinstance
import app.config.UserRole
import app.config.createUpdater
import app.logging2.Logger2
import app.state.PokerchipAction
import app.state.PokerchipStates
import app.state.PokerchipSelectors
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeRequestDrawOverPermissionsActivity
import com.zalbetia.mxo.internal.initialization.LifecycleRegistrar
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.R
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
 * The poker chip in admin mode: the SDK started with an admin configuration and an activity
 * resumed, as the app runs it. The chip's presenter (PokerchipStateConnectedPresenter) is not in
 * the build yet, so the chip's calls to it are recorded here.
 */
@RunWith(RobolectricTestRunner::class)
class PokerChipOverlayTest {

    private val context = RuntimeEnvironment.getApplication()
    private val admin = Configuration(thinstance = Thinstance(URI("https://designtime.invalid")), mode = UserRole.ADMIN)
    private val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }

    @Suppress("UNCHECKED_CAST")
    private val store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    private val presenter = RecordingPresenter()

    init {
        LifecycleRegistrar.registerCallbacks(context, store, Logger2.NO_OP)
        store.dispatch(createUpdater(admin)!!)
    }

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idle()

    private fun resumed(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get().also { settle() }

    /** The windows added over the activity's own. */
    private fun windows(activity: Activity): List<View> =
        Shadow.extract<ShadowWindowManagerImpl>(activity.windowManager as WindowManagerImpl).views.filter { it !== activity.window.decorView }

    private fun chipOf(window: View) = (window as ViewGroup).getChildAt(0) as TextView

    private class RecordingPresenter : OverlayPresenter {
        val calls = mutableListOf<String>()
        override fun attach(theView: OverlayView) { calls += "attach" }
        override fun detach() { calls += "detach" }
        override fun release() { calls += "release" }
        override fun onShow() { calls += "show" }
        override fun onHide() { calls += "hide" }
        override fun onDismiss() { calls += "dismiss" }
    }

    @Test
    fun chipIsAddedAsOverlayWithThePermissionAndFollowsTheMode() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = resumed()
        val overlay = PokerChipOverlay(presenter)
        overlay.attachActivity(activity)
        settle()

        val window = windows(activity).single()
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, (window.layoutParams as WindowManager.LayoutParams).type)
        val chip = chipOf(window)
        assertEquals(activity.getString(R.string.mxo_chip_brand_icon), chip.text.toString())

        overlay.showContent(SdkMode.DESIGN_TIME_ON)
        assertEquals(activity.getColor(R.color.mxo_chip_design_time_on_text), chip.currentTextColor)
        overlay.showContent(SdkMode.PREVIEW_LIVE)
        assertEquals(activity.getString(R.string.mxo_chip_cloud_icon), chip.text.toString())
        assertEquals(activity.getColor(R.color.mxo_chip_preview_text), chip.currentTextColor)
        overlay.showContent(SdkMode.PREVIEW_LAUNCHPAD)
        assertEquals(activity.getString(R.string.mxo_chip_rocket_icon), chip.text.toString())

        // Leaving the activity takes the chip down.
        overlay.showLoading()
        assertTrue(windows(activity).isEmpty())
        assertEquals(listOf("attach"), presenter.calls)
    }

    @Test
    fun withoutThePermissionTheChipAsksForItInsteadOfShowing() {
        ShadowSettings.setCanDrawOverlays(false)
        val activity = resumed()
        PokerChipOverlay(presenter).attachActivity(activity)

        assertTrue(windows(activity).isEmpty())
        assertEquals(listOf("attach", "hide"), presenter.calls)

        // While the permission is being requested, the chip does not ask again.
        store.dispatch(PokerchipAction.Start)
        presenter.calls.clear()
        PokerChipOverlay(presenter).attachActivity(resumed())
        assertEquals(listOf("attach"), presenter.calls)
    }

    @Test
    fun tapLongPressAndDragReachThePresenterAndTheWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        val activity = resumed()
        PokerChipOverlay(presenter).attachActivity(activity)
        val window = windows(activity).single()
        val chip = chipOf(window)
        val params = window.layoutParams as WindowManager.LayoutParams
        val down = SystemClock.uptimeMillis()

        chip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        assertEquals("show", presenter.calls.last())

        chip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        assertEquals("dismiss", presenter.calls.last())
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 10f, 10f, 0))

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
        // The view the poker chip manager has located for the resumed activity.
        val overlay = locator.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_VIEW, true) as OverlayView
        overlay.attachActivity(activity)
        settle()
        assertEquals(1, windows(activity).size)

        store.dispatch(createUpdater(admin.copy(mode = UserRole.USER))!!)
        settle()
        assertTrue(windows(activity).isEmpty())
    }

    @Test
    fun requestActivityAsksTheSystemAndReportsAGrant() {
        ShadowSettings.setCanDrawOverlays(false)
        store.dispatch(PokerchipAction.Finish)
        val controller = Robolectric.buildActivity(DesignTimeRequestDrawOverPermissionsActivity::class.java).setup()
        val activity = controller.get()
        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull(request)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.action)
        assertEquals(true, PokerchipSelectors.requestingPermissions(store.state))

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent())
        assertEquals(false, PokerchipStates.getState(store.state)?.isDrawOverPermissionDenied)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusalLeavesTheChipDown() {
        ShadowSettings.setCanDrawOverlays(false)
        store.dispatch(PokerchipAction.Finish)
        val activity = Robolectric.buildActivity(DesignTimeRequestDrawOverPermissionsActivity::class.java).setup().get()
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals(true, PokerchipStates.getState(store.state)?.isDrawOverPermissionDenied)
        assertTrue(activity.isFinishing)
    }
}
