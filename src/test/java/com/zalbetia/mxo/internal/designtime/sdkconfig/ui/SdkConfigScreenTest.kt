package com.zalbetia.mxo.internal.designtime.sdkconfig.ui

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.config.ApiKey
import app.config.Configuration
import app.config.SharedSecret
import app.config.SiteKey
import app.config.Thinstance
import app.config.Touchpoint
import app.config.UserId
import app.navigation.navigateToDirection
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivity
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.R
import java.net.URI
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
import sdk.config.ConfigAction
import sdkconfig.nav.SdkConfigNavigation

@RunWith(RobolectricTestRunner::class)
class SdkConfigScreenTest {

    private val context = RuntimeEnvironment.getApplication()
    /** The SDK's locator as the app starts it; the screen's presenters come from ServiceFactoryDesignTime. */
    private val locator = ServiceLocatorAndroid(context).also { ServiceLocator.instance = it }

    @Suppress("UNCHECKED_CAST")
    private val store = locator.locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    private fun settle(until: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(10)
        }
        assertTrue(until())
    }

    /** The SDK config screen in the design-time activity, started from the intent that the launcher thunk sent. */
    private fun open(): DesignTimeActivity {
        store.dispatch(navigateToDirection(SdkConfigNavigation))
        store.dispatch(DesignTimeActivityLauncher.launcher(false))
        val intent = shadowOf(context).nextStartedActivity
        return Robolectric.buildActivity(DesignTimeActivity::class.java, intent).setup().get()
    }

    private fun DesignTimeActivity.text(id: Int): String? = findViewById<TextView?>(id)?.text?.toString()

    private fun DesignTimeActivity.updateItem(): Button? =
        ArrayList<View>().also { window.decorView.findViewsWithText(it, context.getString(R.string.mxo_sdk_config_update), View.FIND_VIEWS_WITH_TEXT) }
            .filterIsInstance<Button>().firstOrNull()

    @Test
    fun theScreenShowsTheConfigurationReadOnly() {
        store.dispatch(
            ConfigAction.SetCurrentConfiguration(
                Configuration(
                    siteKey = SiteKey("site-1"),
                    touchpoint = Touchpoint(uri = URI("mobile://bank")),
                    thinstance = Thinstance(URI("https://127.0.0.1:8443")),
                    apiKey = ApiKey("api-1"),
                    sharedSecret = SharedSecret("secret-1"),
                    userId = UserId("user-1"),
                )
            )
        )
        val activity = open()
        settle { activity.text(R.id.mxo_sdk_config_site_key) == "site-1" }
        assertEquals(context.getString(R.string.mxo_sdk_config_title), activity.title)
        assertEquals("mobile://bank", activity.text(R.id.mxo_sdk_config_touchpoint))
        assertEquals("https://127.0.0.1:8443", activity.text(R.id.mxo_sdk_config_thinstance))
        assertEquals("api-1", activity.text(R.id.mxo_sdk_config_api_key))
        assertEquals("secret-1", activity.text(R.id.mxo_sdk_config_shared_secret))
        assertEquals("user-1", activity.text(R.id.mxo_sdk_config_user_id))
        assertEquals("1.1.2", activity.text(R.id.mxo_sdk_config_version))
        val values = listOf(R.id.mxo_sdk_config_site_key, R.id.mxo_sdk_config_api_key, R.id.mxo_sdk_config_shared_secret)
        assertFalse(values.any { activity.findViewById<View>(it) is EditText })
        settle { activity.updateItem()?.isEnabled == true }

        // Update applies the shown configuration and closes the design-time screens.
        activity.updateItem()!!.performClick()
        settle { activity.isFinishing }
    }

    @Test
    fun theUpdateItemIsEnabledOnlyWhileASiteKeyIsSet() {
        val activity = open()
        settle { activity.updateItem() != null }
        assertEquals("", activity.text(R.id.mxo_sdk_config_site_key))
        assertFalse(activity.updateItem()!!.isEnabled)

        store.dispatch(ConfigAction.SetSiteKey(SiteKey("site-2")))
        settle { activity.updateItem()?.isEnabled == true }
        store.dispatch(ConfigAction.SetSiteKey(SiteKey("")))
        settle { activity.updateItem()?.isEnabled == false }
    }
}
