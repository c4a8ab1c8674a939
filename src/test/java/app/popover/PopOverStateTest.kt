package app.popover

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.config.Configuration
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.Thinstance
import app.config.UserRole
import app.config.createUpdater
import app.config3.Orientation
import app.config3.PhoneConfigurationUpdate
import app.diagnostics.ErrorCode2
import app.elementtree.ViewElement
import app.interactions.config.InteractionConfigurationAction
import app.popover.state.PopOverAction
import app.popover.state.PopOverSelectors
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.legacy.InteractionStore
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import popover.epic.TabType

/**
 * The popover's slice of the SDK's store in admin mode: a tapped element opens the popover on its
 * tabs while design time is on, and leaving design time, a rotation or a failed load lets it go;
 * after a rotation the store's epic finds the element again on the screen.
 */
@RunWith(RobolectricTestRunner::class)
class PopOverStateTest {

    private val context = RuntimeEnvironment.getApplication()
    private val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }
    private val store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    private val element = ViewElement(View(context), "root/button", "root/button").apply { isEnabled = true }

    init {
        store.dispatch(createUpdater(Configuration(thinstance = Thinstance(URI("https://designtime.invalid")), mode = UserRole.ADMIN))!!)
    }

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    /** A tap on a highlighted element, as the highlighter dispatches it. */
    private fun tap() {
        store.dispatch(PopOverAction.UpdateSelectedElement(element))
        store.dispatch(PopOverAction.ToggleOverlay)
    }

    @Test
    fun aTappedElementOpensThePopoverOnlyWhileDesignTimeIsOn() {
        tap()
        assertFalse(PopOverSelectors.shouldShowInDesign(store.state))

        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        tap()
        assertTrue(PopOverSelectors.shouldShowInDesign(store.state))
        assertTrue(PopOverSelectors.hasElementItem(store.state))
        assertEquals("root/button", PopOverSelectors.elementName(store.state))

        store.dispatch(PopOverAction.UpdateSelectedTab(TabType.REGION_TAB))
        assertEquals(TabType.REGION_TAB, PopOverSelectors.selectedTab(store.state))
        // Back on the element tab the popover closes.
        store.dispatch(PopOverAction.SelectElementTab)
        assertEquals(TabType.ELEMENT_TAB, PopOverSelectors.selectedTab(store.state))
        assertFalse(PopOverSelectors.shouldShowInDesign(store.state))
    }

    @Test
    fun leavingDesignTimeARotationOrAFailedLoadLetsTheElementGo() {
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        tap()
        store.dispatch(PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation(Orientation.LANDSCAPE))
        assertNull(PopOverSelectors.elementItem(store.state))
        // The path stays, so the element can be found again on the new screen.
        assertEquals("root/button", PopOverSelectors.elementName(store.state))

        tap()
        store.dispatch(InteractionConfigurationAction.FetchAllFailure(ErrorCode2.ERROR_FETCHING_INTERACTION_CONFIGURATION))
        assertNull(PopOverSelectors.elementName(store.state))
        assertFalse(PopOverSelectors.shouldShowInDesign(store.state))

        tap()
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_OFF))
        assertNull(PopOverSelectors.elementItem(store.state))
        assertFalse(PopOverSelectors.shouldShowInDesign(store.state))
    }

    @Test
    fun afterARotationTheElementIsFoundAgainOnceTheScreensInteractionsAreUpdated() {
        val screen = FrameLayout(context)
        val button = Button(context)
        screen.addView(button)
        // The screen's view as the legacy tracking keeps it for its interaction.
        InteractionStore.getInstance().trackView("/Screen", screen)
        val tapped = InteractionStore.getInstance().getElements("/Screen")["/Screen/Button0"]!!
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        store.dispatch(PopOverAction.UpdateSelectedElement(tapped))
        store.dispatch(PopOverAction.ToggleOverlay)
        store.dispatch(PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation(Orientation.LANDSCAPE))

        store.dispatch(InteractionConfigurationAction.UpdateOnScreenInteractions(true))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(PopOverSelectors.elementItem(store.state))

        store.dispatch(InteractionConfigurationAction.UpdateOnScreenInteractions(false))
        val end = System.currentTimeMillis() + 5_000
        while (PopOverSelectors.elementItem(store.state) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertSame(button, PopOverSelectors.elementItem(store.state)?.getView())
        assertTrue(PopOverSelectors.shouldShowInDesign(store.state))
        InteractionStore.getInstance().untrackView("/Screen", screen)
    }
}
