package identity.tid

import android.os.Looper
import app.config.UserRole
import app.interactions.MxoSdk
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.runtime.TransactionId
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceFactoryCommon
import com.zalbetia.mxo.internal.services.ServiceFactoryNetwork
import com.zalbetia.mxo.internal.services.ServiceFactoryOptOut
import com.zalbetia.mxo.internal.services.ServiceFactoryPhoneConfiguration
import com.zalbetia.mxo.internal.services.ServiceFactoryPreferences
import com.zalbetia.mxo.internal.services.ServiceFactorySQL
import com.zalbetia.mxo.internal.services.ServiceFactorySecurity
import com.zalbetia.mxo.internal.services.ServiceFactoryStateStore
import com.zalbetia.mxo.internal.services.ServiceFactoryUpgrade
import com.zalbetia.mxo.internal.services.ServiceFactoryWork
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyIdentity
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyPreferences
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import optout.OptOutConfiguration
import org.junit.After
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

    /**
     * ServiceLocatorAndroid's factories and the tid data source that ServiceFactoryIdentity serves
     * (it is built as that factory builds it; the factory itself waits on identity transfer).
     */
    private fun start(siteKey: String): Store<MapState> {
        ServiceLocator.instance = object : ServiceLocator() {
            init {
                factories += listOf(
                    ServiceFactoryCommon(this), ServiceFactoryStateStore(this), ServiceFactorySQL(this),
                    ServiceFactoryPreferences(this), ServiceFactoryWork(this), ServiceFactoryUpgrade(this),
                    ServiceFactorySecurity(this), ServiceFactoryNetwork(this), ServiceFactoryOptOut(this),
                    ServiceFactoryPhoneConfiguration(app, this),
                    ServiceFactory { key ->
                        if (key != ServiceLocatorKeyIdentity.IDENTITY_TID_DATA_SOURCE) null
                        else IdentityTidPreferencesDataSource(locate<PrefsStore>(ServiceLocatorKeyPreferences.PREFERENCES)!!, Logger2.DEFAULT)
                    },
                )
            }
        }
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
}
