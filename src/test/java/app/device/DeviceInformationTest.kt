package app.device

import android.location.Location
import android.os.Build
import app.analytics.model.ClientInfo
import app.filelogger.AdminConfigFileLogger
import app.interactions.MxoSdk
import app.serialization.createJson
import app.store.MapState
import app.store.Store
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import eu.fennonex.hvbapptan.Run
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The device information that the SDK keeps in its store and sends in a request body. */
@RunWith(RobolectricTestRunner::class)
class DeviceInformationTest {

    @After
    fun tearDown() {
        AdminConfigFileLogger.destroy()
        ServiceLocator.instance = null
    }

    @Test
    fun theDeviceCollectedAtStartAndTheLocationGivenAreWhatTheBodyCarries() {
        Run.start()
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!

        // The start's DeviceInformationIdle has the device collected.
        val end = System.currentTimeMillis() + 10_000
        while (store.state.getDeviceInformationState()?.deviceInformation == null && System.currentTimeMillis() < end) Thread.sleep(20)
        // processLocation's call.
        MxoSdk.setLocation(Location("gps").apply { latitude = 48.5; longitude = 11.25; accuracy = 12f; time = 1_700_000_000_000 })

        // As the request builders read it.
        val device = locationSelector(store.state).toDeviceObject()
        val body = createJson().encodeToJsonElement(ClientInfo.serializer(), ClientInfo(device = device)).jsonObject
        assertEquals(
            mapOf(
                "appName" to "eu.fennonex.hvbapptan", "appVer" to "5.18.2", "devMfr" to Build.MANUFACTURER,
                "devModel" to Build.MODEL, "devType" to "SMARTPHONE", "ipAddress" to "detect", "locHorzAccuracy" to "12.0",
                "locLastUpdated" to "1700000000000",
                "locLatitude" to "48.5", "locLongitude" to "11.25", "locale" to java.util.Locale.getDefault().toString(), "osName" to "ANDROID",
                // The collection reads no OS version.
                "osVer" to "null",
            ),
            (body["device"] as JsonObject).mapValues { it.value.toString().trim('"') }
        )
    }
}
