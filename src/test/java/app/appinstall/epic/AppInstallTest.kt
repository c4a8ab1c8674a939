package app.appinstall.epic

import activitylifecycle.ActivityInfo
import activitylifecycle.ActivityLifecycleUpdate
import activitylifecycle.ActivityState
import android.os.Looper
import app.config.UserRole
import app.device.DeviceInformationAction
import app.interactions.MxoSdk
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.initialization.InitializationAction
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import mxobackend.InteractionMapEndpoints
import mxobackend.MxoBackend
import interactionmap.interactionMapSelector
import network.state.NetworkUpdate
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

/**
 * The app-install interaction through the SDK's own locator and store epics, against the backend stand-in: sent
 * once on the first start, never again after that, not while opted out.
 */
@RunWith(RobolectricTestRunner::class)
class AppInstallTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = MxoBackend.start()
    private val touchpoint = "android://bank.app"

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    /** A start as MXOInitProvider makes it (over the preferences of the previous one), configured, online, resumed. */
    private fun start(): Store<MapState> {
        ServiceLocator.instance = ServiceLocatorAndroid(app)
        MxoSdk.setConfiguration(
            UserState.Builder().setSiteKey("site").setTouchpoint(URI(touchpoint))
                .setHost(URI(backend.baseUrl())).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        store.dispatch(InitializationAction.Stop)
        store.dispatch(DeviceInformationAction.DeviceInformationIdle)
        store.dispatch(AppInstallResult.Loading)
        store.dispatch(NetworkUpdate.HasInternet(true))
        store.dispatch(ActivityLifecycleUpdate.ActivityLifecycleResumed(null, ActivityInfo("Main", 1, ActivityState.RESUMED)))
        return store
    }

    /** The network comes back, so the interaction map is fetched again and the was-sent flag reloaded. */
    private fun reconnect(store: Store<MapState>) {
        val before = fetches()
        store.dispatch(NetworkUpdate.HasInternet(false))
        store.dispatch(NetworkUpdate.HasInternet(true))
        waitFor { fetches() > before }
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(check())
    }

    /** Lets a send that is under way reach the stand-in. */
    private fun settle() = repeat(25) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fetches() = backend.requests.count { it.path == InteractionMapEndpoints.INTERACTION_MAP }

    private fun installs() = backend.runtime.interactions.filter { it.uri == "$touchpoint/mxo-app-install" }

    @Test
    fun theFirstStartSendsTheAppInstallOnceAndNoLaterStartOrFetchSendsItAgain() {
        backend.interactionMap.put("site", touchpoint, "/mxo-app-install", "/home")
        var store = start()
        waitFor { installs().size == 1 && store.state.getState()?.appInstallSent == true }
        val install = installs().single()
        assertEquals(listOf("POST", "site"), listOf(install.method, install.sk))
        reconnect(store)
        settle()
        assertEquals(1, installs().size)

        // After a restart a changed map is fetched, which reloads the stored was-sent flag.
        backend.interactionMap.put("site", touchpoint, "/mxo-app-install")
        store = start()
        waitFor { interactionMapSelector(store.state)?.interactions?.size == 1 && store.state.getState()?.appInstallSent == true }
        settle()
        assertEquals(1, installs().size)
    }

    @Test
    fun whileOptedOutTheAppInstallIsNotSentAndOnceOptedInItIs() {
        start()
        MxoSdk.setOptOutConfiguration(OptOutConfiguration.Builder().setOptOut(true).build())
        val prefs = app.getSharedPreferences("mxo_sdk", 0)
        waitFor { prefs.all["KEY_OPT_OUT"] == true }

        backend.interactionMap.put("site", touchpoint, "/mxo-app-install")
        val store = start()
        waitFor { interactionMapSelector(store.state) != null }
        settle()
        assertEquals(0, installs().size)
        assertEquals(false, store.state.getState()?.appInstallSent)

        MxoSdk.setOptOutConfiguration(OptOutConfiguration.Builder().setOptOut(false).build())
        backend.interactionMap.put("site", touchpoint, "/mxo-app-install", "/home")
        reconnect(store)
        waitFor { installs().size == 1 }
    }
}
