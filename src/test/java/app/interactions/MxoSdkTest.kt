package app.interactions

import app.config.SdkMode
import app.config.UserRole
import app.config.runtimeMode
import app.runtime.TransactionId
import app.store.MapState
import app.store.Store
import app.tracking.TrackingConfiguration
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import identity.tid.IdentityResult
import java.net.URI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import user.UserState

@RunWith(RobolectricTestRunner::class)
class MxoSdkTest {

    private lateinit var store: Store<MapState>

    @Before
    fun start() {
        ServiceLocator.instance = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    }

    @Test
    fun aConfigurationSetIsTheOneReadBackAndPicksTheMode() {
        MxoSdk.setConfiguration(
            UserState.Builder().setSiteKey("site").setTouchpoint(URI("app://touchpoint"))
                .setHost(URI("https://127.0.0.1:8443/")).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )

        val read = MxoSdk.getConfiguration()!!
        assertEquals(
            listOf("site", URI("app://touchpoint"), URI("https://127.0.0.1:8443/"), "key", "secret", "user", UserRole.USER),
            listOf(read.siteKey, read.touchpoint, read.host, read.apiKey, read.sharedSecret, read.userId, read.role)
        )
        assertEquals(SdkMode.RUNTIME, runtimeMode(store.state))

        // A partial change through the builder keeps the other fields.
        MxoSdk.setConfiguration(read.toBuilder().setRole(UserRole.ADMIN).build())
        assertEquals("site" to UserRole.ADMIN, MxoSdk.getConfiguration()!!.let { it.siteKey to it.role })
    }

    @Test
    fun trackingFlagsAreKeptInTheStoreAndNullTurnsThemOff() {
        MxoSdk.setTrackingConfiguration(
            TrackingConfiguration.Builder().withDisableInteractionTracking(true).withUsingCustomWebViewClient(true).build()
        )
        val read = MxoSdk.getTrackingConfiguration()!!
        assertTrue(read.disableInteractionTracking && read.usingCustomWebViewClient)
        assertFalse(read.disableOutboundLinkTracking || read.disableWebViewInteractionTracking)

        MxoSdk.setTrackingConfiguration(null)
        assertEquals(TrackingConfiguration.Builder().build(), MxoSdk.getTrackingConfiguration())
    }

    @Test
    fun theTidHeldIsReadAndCleared() {
        assertNull(MxoSdk.getTid())
        store.dispatch(IdentityResult.IdentityUpdateTid(TransactionId("T1")))
        assertEquals("T1", MxoSdk.getTid())

        MxoSdk.clearTid()
        assertNull(MxoSdk.getTid())
    }
}
