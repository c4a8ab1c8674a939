package optout

import android.os.Looper
import app.interactions.MxoSdk
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.initialization.InitializationAction
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptOutTest {

    @After
    fun tearDown() {
        ServiceLocator.instance = null
    }

    /** Starts the SDK's services afresh over the same preferences, as a new process does, and lets the opt-out load. */
    private fun start(): Store<MapState> {
        ServiceLocator.instance = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        store.dispatch(InitializationAction.Stop)
        return store
    }

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(check())
    }

    private fun persisted(optOut: Boolean, cityCountry: Boolean) {
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("mxo_sdk", 0)
        waitFor { prefs.all["KEY_OPT_OUT"] == optOut && prefs.all["KEY_OPT_OUT_CITY_COUNTRY"] == cityCountry }
    }

    @Test
    fun anOptOutIsPersistedAndLoadedAfterARestartAndOptingInAgainIsToo() {
        start()
        waitFor { MxoSdk.getOptOutConfiguration() == OptOutConfiguration(false, setOf(OptInOption.CITY_COUNTRY_DETECTION)) }

        MxoSdk.setOptOutConfiguration(OptOutConfiguration.Builder().setOptOut(true).build())
        persisted(optOut = true, cityCountry = true)

        start()
        waitFor { MxoSdk.getOptOutConfiguration() == OptOutConfiguration(true, emptySet()) }

        MxoSdk.setOptOutConfiguration(
            OptOutConfiguration.Builder().setOptInOptions(setOf(OptInOption.CITY_COUNTRY_DETECTION)).build()
        )
        persisted(optOut = false, cityCountry = false)
        start()
        waitFor { MxoSdk.getOptOutConfiguration() == OptOutConfiguration(false, setOf(OptInOption.CITY_COUNTRY_DETECTION)) }
    }

    @Test
    fun theCityCountryOptOutIsKeptApartFromTheOptOut() {
        start()
        // Opted in to tracking, but not to the city/country detection.
        MxoSdk.setOptOutConfiguration(OptOutConfiguration.Builder().setOptOut(false).build())
        persisted(optOut = false, cityCountry = true)

        val store = start()
        waitFor { store.state.getOptOutState()?.isOptedOutOfCityCountryDetection == true }
        assertEquals(OptOutConfiguration(false, emptySet()), MxoSdk.getOptOutConfiguration())
    }
}
