package com.zalbetia.mxo.internal.designtime.capture.attribute

import android.content.Context
import android.os.Looper
import app.capture.preferences.CapturePreferencesAction
import app.capture.update.CaptureAttributeSelectors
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
import app.store.MapState
import app.store.StoreApi
import capture.preferences.presenter.CapturePreferencesContract
import capture.preferences.presenter.CapturePreferencesView
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import preferences.PreferenceKey

/**
 * The preferences source of a capture attribute as the SDK serves its presenter, after a login: the app's
 * SharedPreferences keys listed under their file typed number, boolean or text, and the picked key captured.
 */
@RunWith(RobolectricTestRunner::class)
class CapturePreferencesSourceTest {

    private val context = RuntimeEnvironment.getApplication()
    private val backend = MxoBackend.start()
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

    @Suppress("UNCHECKED_CAST")
    private fun login() {
        backend.workspaces.addWorkspace("site", "Workspace")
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

    /** The screen's side of the presenter: what it was last told to show. */
    private class Shown : CapturePreferencesView {
        var entries: List<PreferenceKey> = emptyList()
        override fun showEntries(entries: List<PreferenceKey>) { this.entries = entries }
        override fun showEntry(attribute: PreferenceKey) = Unit
    }

    @Test
    fun theAppsPreferencesAreListedTypedAndThePickedKeyOpensItsCapture() {
        context.getSharedPreferences("shop", Context.MODE_PRIVATE).edit()
            .putInt("visits", 3).putBoolean("vip", true).putString("city", "Rome").commit()
        login()
        val presenter = ServiceLocator.instance!!.locate(
            ServiceLocatorKeyDesignTime.DESIGNTIME_CAPTURE_ATTRIBUTE_PREFERENCES_PRESENTER, false) as CapturePreferencesContract
        val shown = Shown()
        presenter.attach(shown)

        assertTrue(settle { shown.entries.any { it is PreferenceKey.Preference && it.name == "shop" } })
        val shop = shown.entries.dropWhile { it != PreferenceKey.Preference("shop") }.drop(1)
            .takeWhile { it !is PreferenceKey.Preference }
        assertEquals(listOf(PreferenceKey.StringEntry("city", "shop", "Rome"), PreferenceKey.BoolEntry("vip", "shop", "true"),
            PreferenceKey.NumericEntry("visits", "shop", "3")), shop)
        // Nothing picked: the menu item is off.
        assertFalse(menuItemsSelector(store.state).single().enabled)

        store.dispatch(CapturePreferencesAction.UpdateCaptureAttributePreferencesInteractionId("interaction-1"))
        presenter.openEntry(shop[2])
        assertTrue(settle { menuItemsSelector(store.state).single().enabled })
        menuItemsSelector(store.state).single().action!!.invoke()

        assertTrue(settle { CaptureAttributeSelectors.captureAttribute(store.state)?.pointPath?.value == "/pref/shop/visits" })
        assertEquals("DISPLAY_ELEM", CaptureAttributeSelectors.captureAttribute(store.state)?.elementType?.name)
        presenter.detach()
    }
}
