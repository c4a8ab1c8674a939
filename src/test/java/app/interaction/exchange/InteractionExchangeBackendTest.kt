package app.interaction.exchange

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import app.config.SiteKey
import app.config.UserRole
import app.device.DeviceInformation
import app.interactions.MxoSdk
import app.store.MapState
import app.store.Store
import app.util.Result
import com.zalbetia.mxo.internal.runtime.Properties
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import java.net.URI
import kotlinx.coroutines.runBlocking
import mxobackend.MxoBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Interactions sent through the store's epics and the exchange chain ServiceFactoryRuntime builds (opt-out, enabled,
 * work, delayer, validator, properties, tid, the Retrofit exchange on the OAuth-signed client) to the backend
 * stand-in over HTTPS.
 */
@RunWith(RobolectricTestRunner::class)
class InteractionExchangeBackendTest {

    private val backend = MxoBackend.start()
    private lateinit var locator: ServiceLocator
    private lateinit var store: Store<MapState>
    private val connectivity = RuntimeEnvironment.getApplication()
        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Before
    fun start() {
        locator = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        ServiceLocator.instance = locator
        store = locator.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        MxoSdk.setConfiguration(
            user.UserState.Builder().setSiteKey("site").setTouchpoint(URI("android://bank.app"))
                .setHost(URI(backend.baseUrl())).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )
    }

    @After
    fun stop() = backend.stop()

    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun delayed() = (locator.locate<InteractionCounter>(
        ServiceLocatorKeyRuntime.RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE
    )!!.let { runBlocking { it.retrieveAll(null) } } as Result.Success).value!!

    @Test
    fun interactionPropertiesAndResponseCodeReachTheBackendWithTheTidItGave() {
        store.dispatch(InteractionSendEvent.InteractionSend(Interaction(URI("/home")), Properties(mapOf("segment" to "gold"))))
        until("the interaction") { !MxoSdk.getTid().isNullOrEmpty() }
        val tid = MxoSdk.getTid()
        store.dispatch(InteractionSendEvent.InteractionSendProperties(Interaction(URI("/home")), Properties(mapOf("a" to "1"))))
        until("the properties") { backend.runtime.interactions.size == 2 }
        store.dispatch(InteractionSendEvent.InteractionSendResponseCode(Interaction(URI("/home")), "42"))
        until("the response code") { backend.runtime.interactions.size == 3 }

        val (sent, properties, code) = backend.runtime.interactions
        // No tid is stored yet: none, or the empty one loaded, goes with the first send.
        assertTrue(sent.sentTid.isNullOrEmpty())
        assertEquals(listOf("POST", tid, "android://bank.app/home", mapOf("segment" to "gold"), "site"),
            listOf(sent.method, sent.tid, sent.uri, sent.properties, sent.sk))
        assertEquals(listOf("PUT", tid, mapOf("a" to "1")), listOf(properties.method, properties.sentTid, properties.properties))
        assertEquals(listOf("PUT", tid, mapOf("_RESP_CODE_" to "42")), listOf(code.method, code.sentTid, code.properties))
        assertTrue(backend.requests[0].header("Authorization")!!.startsWith("OAuth "))
    }

    @Test
    fun offlineInteractionsAreQueuedInSqliteAndReplayedWhenTheNetworkReturns() {
        shadowOf(connectivity).clearAllNetworks()
        store.dispatch(InteractionSendEvent.InteractionSend(Interaction(URI("/offline")), Properties(mapOf("a" to "1"))))
        until("the queued interaction") { delayed().isNotEmpty() }
        assertEquals(URI("/offline"), delayed().single().interaction.uri)
        assertTrue(backend.requests.isEmpty())

        val network = ShadowNetwork.newInstance(1)
        shadowOf(connectivity).addNetwork(network, ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        val wifi = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) }
        shadowOf(connectivity).setNetworkCapabilities(network, wifi)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        until("the replay") { backend.runtime.interactions.isNotEmpty() && delayed().isEmpty() }

        val replayed = backend.runtime.interactions.single()
        assertEquals(listOf("PUT", true, "android://bank.app/offline", mapOf("a" to "1")),
            listOf(replayed.method, replayed.offline, replayed.uri, replayed.properties))
        assertTrue(replayed.timestamp != null)
    }

    @Test
    fun anInvalidPathOrAnOptedOutUserIsRefusedBeforeAnyRequest() = runBlocking {
        val exchange = locator.locate<InteractionExchange>(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE)!!
        fun send(path: String) = runBlocking {
            exchange.execute(CustomerInteractionData.RealtimeCustomerInteractionData(
                interaction = Interaction(URI(path)),
                sitekey = SiteKey("site"),
                deviceInformation = DeviceInformation(),
                isAutomatic = false,
            ))
        }
        val invalid = send("/" + "x".repeat(2001))
        assertTrue(invalid.toString(), invalid is BrandInteractionData.FailureData)

        MxoSdk.setOptOutConfiguration(optout.OptOutConfiguration.Builder().setOptOut(true).build())
        until("the opt-out") { MxoSdk.getOptOutConfiguration()?.getOptOut() == true }
        assertEquals(BrandInteractionData.OptOutData, send("/home"))
        assertTrue(backend.requests.isEmpty())
        assertNull(MxoSdk.getTid())
    }
}
