package com.zalbetia.mxo.internal.designtime.ui

import android.os.Bundle
import android.os.Looper
import android.widget.Button
import androidx.fragment.app.Fragment
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.menu.model.MenuItem
import app.menu.state.MenuAction
import app.menu.state.menuItemsSelector
import app.message.MessageAction
import app.message.messageStateSelector
import app.navigation.FragmentDescriptor
import app.navigation.navigateToDirection
import app.navigation.replaceTopDirection
import app.navigation.stackSelector
import app.resources.Message2
import app.resources.Title
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.sdkLocator
import com.zalbetia.mxo.internal.ui.components.message.UiComponentMessage
import com.zalbetia.mxo.internal.ui.components.message.UiMessageDialog
import designtime.loading.ActivityAction
import eu.fennonex.hvbapptan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class Screen : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = View(inflater.context)
}
class ScreenA : Screen()
class ScreenB : Screen()

object DirectionA : FragmentDescriptor() {
    override val fragmentClass = ScreenA::class.java
    override val arguments: Bundle? = null
    override val iconResId: Int = R.string.app_name
}

object DirectionB : FragmentDescriptor() {
    override val fragmentClass = ScreenB::class.java
    override val arguments: Bundle? = null
    override val iconResId: Int = R.string.mxo_ok
}

@RunWith(RobolectricTestRunner::class)
class DesignTimeActivityTest {

    private val context = RuntimeEnvironment.getApplication()
    private val sdk = sdkLocator(context)

    @Suppress("UNCHECKED_CAST")
    private val store = sdk.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    /** The five presenters built as ServiceFactoryDesignTime builds them, over the SDK's services. */
    private val locator = object : ServiceLocator() {
        init {
            factories += ServiceFactory { key ->
                val dispatchers = sdk.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS, true) as DispatcherProvider
                val logger = Logger2.NO_OP
                when (key) {
                    ServiceLocatorKeyDesignTime.DESIGNTIME_NAVIGATION_PRESENTER -> DesignTimeUiNavigationPresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_LOADING_PRESENTER -> DesignTimeUiLoadingPresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_TITLE_PRESENTER -> DesignTimeUiTitlePresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_MENU_PRESENTER -> DesignTimeUiMenuPresenter(store, dispatchers, logger)
                    ServiceLocatorKeyDesignTime.DESIGNTIME_MESSAGE_PRESENTER -> DesignTimeUiMessagePresenter(store, dispatchers, logger)
                    else -> sdk.locate(key)
                }
            }
        }
    }

    init {
        ServiceLocator.instance = locator
    }

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    private fun settle(until: () -> Boolean = { true }) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
    }

    /** Starts the activity from the intent that the launcher thunk sent. */
    private fun launch(asDialog: Boolean): DesignTimeActivity {
        store.dispatch(DesignTimeActivityLauncher.launcher(asDialog))
        val intent = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(DesignTimeActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun DesignTimeActivity.screen(): Fragment? =
        supportFragmentManager.fragments.firstNotNullOfOrNull { component ->
            component.childFragmentManager.fragments.lastOrNull { it.isVisible }
        }

    @Test
    fun navigationShowsTheTopScreenWithItsTitleBackPopsItAndAnEmptyStackFinishes() {
        store.dispatch(navigateToDirection(DirectionA))
        val activity = launch(asDialog = false)
        assertTrue(activity.screen() is ScreenA)
        assertEquals(context.getString(R.string.app_name), activity.title)

        store.dispatch(navigateToDirection(DirectionB))
        settle { activity.screen() is ScreenB }
        assertTrue(activity.screen() is ScreenB)
        assertEquals(context.getString(R.string.mxo_ok), activity.title)

        activity.onBackPressed()
        settle { activity.screen() is ScreenA }
        assertTrue(activity.screen() is ScreenA)
        assertEquals(context.getString(R.string.app_name), activity.title)

        activity.onBackPressed()
        settle { activity.isFinishing }
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dialogExtraGivesTheDialogThemeAndTheLoadingViewFollowsTheStore() {
        store.dispatch(navigateToDirection(DirectionA))
        val activity = launch(asDialog = true)
        assertTrue(activity.intent.getBooleanExtra(DesignTimeActivity.EXTRA_PRESENT_AS_DIALOG_KEY, false))
        assertTrue(activity.window.isFloating)

        val loading = activity.findViewById<View>(R.id.mxo_loading)!!
        assertEquals(View.GONE, loading.visibility)
        store.dispatch(ActivityAction.ActivityActionStarted("fetch"))
        settle { loading.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, loading.visibility)
        store.dispatch(ActivityAction.ActivityActionFailed("fetch"))
        settle { loading.visibility == View.GONE }
        assertEquals(View.GONE, loading.visibility)
    }

    @Test
    fun menuItemsFromTheStoreAppearAndRunTheirActionAndUpRunsTheirBackActionOrPops() {
        store.dispatch(navigateToDirection(DirectionA))
        val activity = launch(asDialog = false)
        var runs = 0
        var backs = 0
        store.dispatch(MenuAction.SetMenuItems(listOf(MenuItem(title = R.string.mxo_ok, action = { runs++ }, onBack = { backs++ }))))
        val label = context.getString(R.string.mxo_ok)
        fun button() = activity.window.decorView.findViewsWithText(label)
        settle { button() != null }
        button()!!.performClick()
        assertEquals(1, runs)

        val item = menuItemsSelector(store.state).single()
        store.dispatch(MenuAction.UpdateMenuItem(item.copy(enabled = false)))
        settle { button()?.isEnabled == false }
        assertEquals(false, button()!!.isEnabled)

        activity.onBackPressed()
        settle()
        assertEquals(1, runs)
        assertEquals(1, backs)
        assertTrue(activity.screen() is ScreenA)

        // An item without a back action leaves Up to the stack: the screen pops and the action does not run.
        store.dispatch(navigateToDirection(DirectionB))
        settle { activity.screen() is ScreenB }
        store.dispatch(MenuAction.SetMenuItems(listOf(MenuItem(title = R.string.mxo_ok, action = { runs++ }))))
        activity.onBackPressed()
        settle { activity.screen() is ScreenA }
        assertEquals(1, runs)
        assertTrue(activity.screen() is ScreenA)
    }

    private fun View.findViewsWithText(text: String): Button? =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }
            .filterIsInstance<Button>().firstOrNull()

    @Test
    fun messageInTheStoreShowsTheDialogAndItsButtonsRunTheirCallbackAndClearIt() {
        store.dispatch(navigateToDirection(DirectionA))
        val activity = launch(asDialog = false)
        val clicks = mutableListOf<String>()
        fun show() = store.dispatch(
            MessageAction.ShowMessage(Message2("Saved"), Title("Done"), Message2("Yes"), { clicks += "yes" }, Message2("No"), { clicks += "no" })
        )
        fun dialog() = activity.supportFragmentManager.fragments.filterIsInstance<UiComponentMessage>().single()
            .childFragmentManager.findFragmentByTag("message") as? UiMessageDialog

        for (id in listOf(R.id.mxo_message_positive, R.id.mxo_message_negative)) {
            show()
            settle { dialog()?.dialog?.isShowing == true }
            val shown = dialog()!!.requireDialog()
            assertEquals("Done", shown.findViewById<android.widget.TextView>(R.id.mxo_message_title)!!.text.toString())
            assertEquals("Saved", shown.findViewById<android.widget.TextView>(R.id.mxo_message_text)!!.text.toString())
            shown.findViewById<View>(id)!!.performClick()
            settle { messageStateSelector(store.state) == null && dialog() == null }
            assertNull(messageStateSelector(store.state))
            assertNull(dialog())
        }
        assertEquals(listOf("yes", "no"), clicks)
    }

    @Test
    fun navigatingToAScreenInTheStackDropsThoseAboveItAndReplaceSwapsTheTop() {
        store.dispatch(navigateToDirection(DirectionA))
        store.dispatch(navigateToDirection(DirectionB))
        assertEquals(listOf(DirectionB, DirectionA), stackSelector(store.state)!!.toList())
        store.dispatch(navigateToDirection(DirectionA))
        assertEquals(listOf(DirectionA), stackSelector(store.state)!!.toList())
        store.dispatch(replaceTopDirection(DirectionB))
        assertEquals(listOf(DirectionB), stackSelector(store.state)!!.toList())
    }
}
