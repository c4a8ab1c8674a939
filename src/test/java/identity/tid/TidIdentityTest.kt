package identity.tid

import android.os.Looper
import app.config.UserRole
import app.interactions.MxoSdk
import app.runtime.TransactionId
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import identity.config.IdentityTransferConfig
import identity.config.TransferMatcher
import java.net.URI
import java.net.URL
import optout.OptOutConfiguration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import user.UserState

@RunWith(RobolectricTestRunner::class)
class TidIdentityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("mxo_sdk", 0)

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    /** The SDK's own locator, as MXOInitProvider sets it. */
    private fun start(siteKey: String): Store<MapState> {
        ServiceLocator.instance = ServiceLocatorAndroid(app)
        configure(siteKey)
        return ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
    }

    private fun configure(siteKey: String) = MxoSdk.setConfiguration(
        UserState.Builder().setSiteKey(siteKey).setTouchpoint(URI("app://touchpoint"))
            .setHost(URI("https://127.0.0.1:8443/")).setApiKey("key").setSharedSecret("secret")
            .setUserId("user").setRole(UserRole.USER).build()
    )

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(check())
    }

    private fun storedTid(siteKey: String) = prefs.getString("$siteKey-https://127.0.0.1:8443/-tid-preference", null)

    @Test
    fun aTidTheBackendReturnsIsPersistedPerHostAndSiteKeyLoadedAtStartAndClearedByClearTid() {
        var store = start("s1")
        // The exchange hands the backend's tid on as this update.
        store.dispatch(IdentityResult.IdentityUpdateTid(TransactionId("T1")))
        waitFor { storedTid("s1") == "T1" }

        start("s1")
        waitFor { MxoSdk.getTid() == "T1" }
        // Another site key has its own tid.
        configure("s2")
        waitFor { MxoSdk.getTid() == "" }
        configure("s1")
        waitFor { MxoSdk.getTid() == "T1" }

        MxoSdk.clearTid()
        waitFor { storedTid("s1") == null }
        store = start("s1")
        waitFor { MxoSdk.getTid() == "" }
        store.dispatch(IdentityResult.IdentityUpdateTid(TransactionId("T2")))
        waitFor { storedTid("s1") == "T2" }
    }

    @Test
    fun optingOutClearsTheTid() {
        val store = start("s1")
        store.dispatch(IdentityResult.IdentityUpdateTid(TransactionId("T1")))
        waitFor { storedTid("s1") == "T1" }

        MxoSdk.setOptOutConfiguration(OptOutConfiguration.Builder().setOptOut(true).build())
        waitFor { storedTid("s1") == null && MxoSdk.getTid() == null }
    }

    @Test
    fun aTransferUrlCarriesTheTidOnlyWhereTheConfigurationIncludesIt() {
        val store = start("s1")
        store.dispatch(IdentityResult.IdentityUpdateTid(TransactionId("T1")))
        waitFor { MxoSdk.getTid() == "T1" }
        val config = IdentityTransferConfig.IdentityTransferConfigBuilder()
            .includeList(setOf(TransferMatcher.UriTransferMatcher(URI("https://bank.example/"))))
            .excludeList(setOf(TransferMatcher.RegexTransferMatcher(Regex("/private"))))
        MxoSdk.setIdentityTransferConfiguration(config.build())

        fun transfer(url: String) = MxoSdk.generateIdentityTransferUrl(URL(url), true).toString()
        assertEquals("https://bank.example/page?a=1&tid=T1", transfer("https://bank.example/page?a=1&tid=old"))
        assertEquals("https://bank.example/private/x", transfer("https://bank.example/private/x"))
        assertEquals("https://other.example/page", transfer("https://other.example/page"))
        assertEquals(config.build(), MxoSdk.getIdentityTransferConfiguration())

        MxoSdk.setIdentityTransferConfiguration(config.disableIdentityTransfer(true).build())
        assertEquals("https://bank.example/page", transfer("https://bank.example/page"))
    }
}
