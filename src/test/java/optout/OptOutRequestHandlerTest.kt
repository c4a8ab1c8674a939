package optout

import android.os.Looper
import app.config.SiteKey
import app.config.UserRole
import app.device.DeviceInformation
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.CustomerInteractionData
import app.interaction.exchange.Interaction
import app.interaction.exchange.InteractionExchange
import app.interactions.MxoSdk
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import java.net.URI
import kotlinx.coroutines.runBlocking
import mxobackend.MxoBackend
import mxobackend.RuntimeEndpoints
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
 * The opt-out handler on the SDK's interaction HTTP client, as ServiceFactoryRuntime adds it: while the user is opted
 * out a request that gets past the exchange chain is answered in the client and never reaches the backend.
 */
@RunWith(RobolectricTestRunner::class)
class OptOutRequestHandlerTest {

    private val backend = MxoBackend.start()

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    @Test
    fun anOptedOutUsersRequestIsAnsweredInTheClientAndNeverSent() = runBlocking {
        val locator = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        ServiceLocator.instance = locator
        MxoSdk.setConfiguration(
            UserState.Builder().setSiteKey("site").setTouchpoint(URI("android://bank.app"))
                .setHost(URI(backend.baseUrl())).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )
        val http = locator.locate<InteractionExchange>(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_HTTP_API)!!
        val data = CustomerInteractionData.RealtimeCustomerInteractionData(
            interaction = Interaction(URI("android://bank.app/home")),
            sitekey = SiteKey("site"),
            deviceInformation = DeviceInformation(),
        )
        fun sent() = backend.requests.count { it.path == RuntimeEndpoints.INTERACTION }

        assertTrue(http.execute(data) is BrandInteractionData.SuccessData)
        assertEquals(1, sent())

        MxoSdk.setOptOutConfiguration(OptOutConfiguration.Builder().setOptOut(true).build())
        val end = System.currentTimeMillis() + 10_000
        while (MxoSdk.getOptOutConfiguration()?.getOptOut() != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val answer = http.execute(data)
        assertTrue(answer.toString(), answer !is BrandInteractionData.SuccessData)
        assertEquals(1, sent())
    }
}
