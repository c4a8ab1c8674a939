package app.preview

import app.config.Configuration
import app.config.SdkMode
import app.config.SdkModeAction
import app.config.Thinstance
import app.config.UserRole
import app.config.createUpdater
import app.config3.Orientation
import app.config3.PhoneConfigurationUpdate
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import network.state.NetworkUpdate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The rules of the preview's state in the SDK's store: when the panel may show and what it offers. */
@RunWith(RobolectricTestRunner::class)
class PreviewStateRulesTest {

    private val locator = ServiceLocatorAndroid(RuntimeEnvironment.getApplication()).also { ServiceLocator.instance = it }

    @Suppress("UNCHECKED_CAST")
    private val store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    @Test
    fun thePanelShowsOnlyInAPreviewModeUntilTurnedLeftOrClosed() {
        store.dispatch(createUpdater(Configuration(thinstance = Thinstance(URI("https://designtime.invalid")), mode = UserRole.ADMIN))!!)
        store.dispatch(NetworkUpdate.HasInternet(true))

        // Outside a preview mode there is no preview state, so Show does nothing.
        store.dispatch(PreviewPanelVisibilityAction.Show)
        assertNull(store.state.getPreviewUiState())
        assertFalse(PreviewPredicates.previewShown(store.state))

        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.PREVIEW_WORKS))
        assertTrue(PreviewPredicates.previewShown(store.state))
        assertFalse(PreviewPredicates.previewAllowed(store.state))
        store.dispatch(PreviewPanelVisibilityAction.Show)
        assertTrue(PreviewPredicates.previewAllowed(store.state))

        // Turning the device closes the panel; so does Hide.
        store.dispatch(PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation(Orientation.LANDSCAPE))
        assertFalse(PreviewPredicates.previewAllowed(store.state))
        store.dispatch(PreviewPanelVisibilityAction.Show)
        store.dispatch(PreviewPanelVisibilityAction.Hide)
        assertFalse(PreviewPredicates.previewAllowed(store.state))

        // Without internet no choice is offered.
        store.dispatch(NetworkUpdate.HasInternet(false))
        assertEquals(PreviewPanelVisibleInformation(), PreviewPredicates.previewState(store.state))

        // Back in design time the preview state is gone.
        store.dispatch(SdkModeAction.SdkModeChange(SdkMode.DESIGN_TIME_ON))
        assertNull(store.state.getPreviewUiState())
        assertFalse(PreviewPredicates.previewShown(store.state))
    }
}
