package app.config

import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigurationUpdaterTest {

    private fun configuration(host: String, mode: UserRole) = Configuration(
        siteKey = SiteKey("site"),
        touchpoint = Touchpoint(uri = URI("app://touchpoint")),
        thinstance = Thinstance(URI(host)),
        mode = mode,
        apiKey = ApiKey("key"),
        sharedSecret = SharedSecret("secret"),
        userId = UserId("user"),
    )

    @Test
    fun aConfigurationReachesTheStoreAndSetsTheSdkMode() {
        val store = ServiceLocatorAndroid(RuntimeEnvironment.getApplication()).locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!

        store.dispatch(createUpdater(configuration("https://127.0.0.1:8443/", UserRole.USER))!!)
        assertEquals(URI("https://127.0.0.1:8443/"), serverConfig(store.state)?.value)
        assertTrue(runtimeReady(store.state))
        assertEquals(SdkMode.RUNTIME, runtimeMode(store.state))

        // An admin whose server is plain http is not runtime ready and falls back to design time off.
        store.dispatch(createUpdater(configuration("http://127.0.0.1:8080/", UserRole.ADMIN))!!)
        assertFalse(runtimeReady(store.state))
        assertEquals(SdkMode.DESIGN_TIME_OFF, runtimeMode(store.state))
    }
}
