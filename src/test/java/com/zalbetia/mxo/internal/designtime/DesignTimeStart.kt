package com.zalbetia.mxo.internal.designtime

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerImpl
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import app.config.SdkMode
import app.config.runtimeMode
import app.designtime.touchpoints.touchpointsMessage
import app.state.PokerchipSelectors
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessage
import com.zalbetia.mxo.internal.ui.components.message.UiMessageDialog
import eu.fennonex.hvbapptan.MainActivity
import eu.fennonex.hvbapptan.R
import eu.fennonex.hvbapptan.Run
import mxobackend.MxoBackend
import org.apache.cordova.CordovaWebView
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import uc.talvarix.plugin.ImageErrorActivity
import java.time.Duration

/** Runs the main looper until [until] holds, for at most 15 seconds of its time (about 9 s of real time); answers whether it held. */
fun settle(until: () -> Boolean = { true }): Boolean {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (until()) return true
        Thread.sleep(30)
    }
    return until()
}

/**
 * Design time as a new user reaches it, against [backend] (where the app's site key has a workspace): MainActivity
 * with admin mode in its MXO_PLUGIN_CONFIGURATION, the page's setConfiguration and automatic tracking on, the
 * draw-over permission granted and the network announced; the chip opens the login, the admin logs in, GiniPlugin's
 * showNoResultsError opens ImageErrorActivity and the chip turns design time on over it. Activities start from the
 * intents the app sends, pause behind the next and are destroyed when finished, as Android does.
 */
class DesignTimeStart(val backend: MxoBackend) {

    val context = RuntimeEnvironment.getApplication()
    val workspace: String = backend.workspaces.addWorkspace("hvbapptan", "Workspace")

    @Suppress("UNCHECKED_CAST")
    val store get() = ServiceLocator.instance!!.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>
    lateinit var main: MainActivity
    lateinit var screen: ImageErrorActivity

    /** The activities started over MainActivity, the front one last. */
    private val shown = mutableListOf<ActivityController<out Activity>>()

    /**
     * Up to design time on over the error screen. [screenInteraction], when given, is the error screen's interaction
     * the backend holds (with its points' summaries), put under the touchpoint the login made.
     */
    fun start(screenInteraction: JSONObject? = null) {
        ShadowSettings.setCanDrawOverlays(true)
        main = Run.start()
        // The page calls the plugins once it has loaded, a moment after the activity shows.
        look()
        val preferences = ReflectionHelpers.getField<CordovaWebView>(main, "appView").preferences
        val fields = preferences.getString(CONFIGURATION, null).split("|").toMutableList()
        fields[4] = backend.baseUrl()
        fields[6] = "true"
        preferences.set(CONFIGURATION, fields.joinToString("|"))
        Run.call(main, "MXOCordovaPlugin", "setConfiguration", "[]") {}
        Run.call(main, "MXOCordovaPlugin", "setAutomaticInteractionTrackingConfiguration",
            """[{"disableInteractionTracking":false,"disableWebViewInteractionTracking":false}]""") {}
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }

        tapChip()
        val login = front(DesignTimeActivity::class.java)
        assertTrue(settle { login.findViewById<EditText>(R.id.mxo_login_username) != null })
        login.findViewById<EditText>(R.id.mxo_login_username)!!.setText("admin")
        login.findViewById<EditText>(R.id.mxo_login_password)!!.setText("admin")
        login.findViewById<View>(R.id.mxo_login_submit)!!.performClick()
        back()
        // The login goes on to the workspace's touchpoint; the user waits for it.
        assertTrue(settle { touchpointsMessage(store.state).isNotEmpty() })
        if (screenInteraction != null) {
            backend.workspaces.interactions[workspace]!!.add(screenInteraction.put("path", "/ImageErrorActivity")
                .put("touchpointId", backend.workspaces.touchpoints[workspace]!![0].getString("id")))
        }

        Run.call(main, "GiniPlugin", "showNoResultsError", "[]") {}
        screen = front(ImageErrorActivity::class.java)
        look()
        tapChip()
        // The highlighter lays the screen's highlights in one pass: the retry button's is there once all are.
        val retry = screen.findViewById<View>(R.id.image_error_retry_button)!!
        assertTrue(settle { runtimeMode(store.state) == SdkMode.DESIGN_TIME_ON && overlayOver(retry) != null })
    }

    /** Taps the chip over the activity in front once it takes taps; with [longPress], holds it for a second. */
    fun tapChip(longPress: Boolean = false) {
        fun chip() = Shadow.extract<ShadowWindowManagerImpl>(main.windowManager as WindowManagerImpl).views
            .lastOrNull { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
        assertTrue(settle { chip() != null && !PokerchipSelectors.designTimeActive(store.state) })
        val down = SystemClock.uptimeMillis()
        val chip = (chip() as ViewGroup).getChildAt(0)
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        if (longPress) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        chip.dispatchTouchEvent(MotionEvent.obtain(down, down + if (longPress) 1000 else 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
    }

    /** Starts the activity the app asked for in front; the one behind pauses. */
    fun <T : Activity> front(type: Class<T>): T {
        assertTrue(settle { shadowOf(context).peekNextStartedActivity() != null })
        val intent = shadowOf(context).nextStartedActivity
        assertTrue(intent.toString(), intent.component!!.className == type.name)
        shown.lastOrNull()?.pause() ?: InstrumentationRegistry.getInstrumentation().runOnMainSync {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(main)
        }
        return Robolectric.buildActivity(type, intent).setup().also { shown += it }.get()
    }

    /** Waits for the activity in front to finish; it and any finished behind it are destroyed, the next resumes. */
    fun back() {
        assertTrue(settle { shown.last().get().isFinishing })
        while (shown.lastOrNull()?.get()?.isFinishing == true) {
            shown.removeAt(shown.size - 1).pause().stop().destroy()
        }
        shown.lastOrNull()?.resume() ?: InstrumentationRegistry.getInstrumentation().runOnMainSync {
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(main)
        }
        look()
    }

    /** The user looks at the screen in front for a second before going on. */
    private fun look() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    /** The visible highlight the user taps over [view] of the error screen (the topmost laid at its place). */
    fun overlayOver(view: View): View? {
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val decor = screen.window.decorView as ViewGroup
        return (0 until decor.childCount).map { decor.getChildAt(it) }.lastOrNull { overlay ->
            overlay.visibility == View.VISIBLE && overlay.hasOnClickListeners() &&
                at.contentEquals(IntArray(2).also { overlay.getLocationOnScreen(it) })
        }
    }

    /** Taps the highlight over [view] (the whole screen by default); answers the popover's content. */
    fun openPopover(view: View = screen.window.decorView): View {
        assertTrue(settle { overlayOver(view) != null })
        overlayOver(view)!!.performClick()
        assertTrue(settle { popover() != null })
        return popover()!!.contentView
    }

    /** The popover while it shows. */
    fun popover(): PopupWindow? = shadowOf(context).latestPopupWindow?.takeIf { it.isShowing }

    /** The popover's row that shows [text], waiting for it. */
    fun row(text: String): View {
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        assertTrue(settle { popover()?.contentView?.let(::find) != null })
        var row = find(popover()!!.contentView)!!
        while (!row.hasOnClickListeners()) row = row.parent as View
        return row
    }

    /** Taps the positive button of the message the app opened in a design-time screen, which closes. */
    fun confirm() {
        val screen = front(DesignTimeActivity::class.java)
        fun dialog() = screen.supportFragmentManager.fragments.filterIsInstance<UiComponentMessage>().singleOrNull()
            ?.childFragmentManager?.findFragmentByTag("message") as? UiMessageDialog
        assertTrue(settle { dialog()?.dialog?.isShowing == true })
        dialog()!!.requireDialog().findViewById<View>(R.id.mxo_message_positive)!!.performClick()
        back()
    }

    /** Taps beside the popover, as the user closes it. */
    fun tapBeside() {
        val down = SystemClock.uptimeMillis()
        popover()!!.contentView.rootView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, -1f, -1f, 0))
        assertTrue(settle { popover() == null })
    }

    /** Ends the run: the design-time managers, which live as long as the process, let go of its screens. */
    fun stop() {
        listOf(ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHTER_MANAGER, ServiceLocatorKeyDesignTime.DESIGNTIME_POPOVER_MANAGER,
            ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_MANAGER)
            .forEach { (ServiceLocator.instance?.locate(it, false) as? DesignTimeUiLifecycle)?.destroy() }
        backend.stop()
        ServiceLocator.instance = null
    }

    private companion object {
        const val CONFIGURATION = "MXO_PLUGIN_CONFIGURATION"
    }
}
