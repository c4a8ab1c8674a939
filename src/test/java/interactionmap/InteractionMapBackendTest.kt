package interactionmap

import activitylifecycle.ActivityInfo
import activitylifecycle.ActivityLifecycleUpdate
import activitylifecycle.ActivityState
import android.os.Looper
import app.config.SiteKey
import app.config.UserRole
import app.device.DeviceInformation
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.CustomerInteractionData
import app.interaction.exchange.Interaction
import app.interaction.exchange.InteractionExchange
import app.interaction.exchange.InteractionExchangeInteractionMapValidator
import app.interactions.MxoSdk
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.interactionMapLocalDataSource
import java.net.URI
import kotlinx.coroutines.runBlocking
import mxobackend.InteractionMapEndpoints
import mxobackend.MxoBackend
import network.state.NetworkUpdate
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
 * The interaction map jobs through their epics, as the store runs them, against the backend stand-in: the
 * stored map loaded on a resume, the fetch that follows (200, 304, other statuses), the fetch when the network
 * comes back, and the gate the map puts on automatic interactions.
 */
@RunWith(RobolectricTestRunner::class)
class InteractionMapBackendTest {

    private val app = RuntimeEnvironment.getApplication()
    private val backend = MxoBackend.start()
    private val touchpoint = "android://bank.app"

    @After
    fun stop() {
        backend.stop()
        ServiceLocator.instance = null
    }

    /** The SDK's own locator, as MXOInitProvider installs it. */
    private fun start(): Store<MapState> {
        ServiceLocator.instance = ServiceLocatorAndroid(app)
        MxoSdk.setConfiguration(
            UserState.Builder().setSiteKey("site").setTouchpoint(URI(touchpoint))
                .setHost(URI(backend.baseUrl())).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )
        val store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        store.dispatch(NetworkUpdate.HasInternet(true))
        return store
    }

    private fun resume(store: Store<MapState>) =
        store.dispatch(ActivityLifecycleUpdate.ActivityLifecycleResumed(null, ActivityInfo("Main", 1, ActivityState.RESUMED)))

    private fun waitFor(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!check() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(check())
    }

    private fun fetches() = backend.requests.filter { it.path == InteractionMapEndpoints.INTERACTION_MAP }

    private fun patterns(map: InteractionMap?) = map?.interactions?.map { it.value }

    private fun stored(store: Store<MapState>) = runBlocking {
        (ServiceLocator.instance.interactionMapLocalDataSource!!.retrieve(interactionMapReadable(store.state)) as Result.Success).value
    }

    @Test
    fun aResumeLoadsTheStoredMapAndFetchesA200ReplacesAndPersistsItAnotherStatusChangesNothing() {
        backend.interactionMap.put("site", touchpoint, "/shop/.*", "/home")
        val etag = backend.interactionMap.etag("site", touchpoint)
        var store = start()
        resume(store)
        waitFor { stored(store)?.etag == etag }
        assertEquals(listOf("/shop/.*", "/home"), patterns(stored(store)))
        assertEquals(etag, interactionMapSelector(store.state)?.etag)
        val first = fetches().first()
        assertEquals(listOf("site", touchpoint, null), listOf(first.query("siteKey"), first.query("uri"), first.header("if-none-match")))

        // A new start loads the stored map on resume; the fetch after it gets 404, which is logged and changes nothing.
        backend.interactionMap.remove("site", touchpoint)
        val before = fetches().size
        store = start()
        resume(store)
        waitFor { fetches().size > before && store.state.get?.fetchFailureCode != null }
        assertEquals(etag, interactionMapSelector(store.state)?.etag)
        assertEquals(listOf("/shop/.*", "/home"), patterns(interactionMapSelector(store.state)))
        assertEquals(etag, stored(store)?.etag)
    }

    @Test
    fun whenTheNetworkComesBackTheMapIsFetchedAgainAnd304KeepsTheStoredOne() {
        backend.interactionMap.put("site", touchpoint, "/shop/.*")
        val etag = backend.interactionMap.etag("site", touchpoint)
        val store = start()
        resume(store)
        waitFor { stored(store)?.etag == etag }

        val before = fetches().size
        store.dispatch(NetworkUpdate.HasInternet(false))
        store.dispatch(NetworkUpdate.HasInternet(true))
        waitFor { fetches().size > before }
        assertEquals(etag, fetches().last().header("if-none-match"))
        waitFor { store.state.get?.hasFetchedOnce == true && !store.state.get!!.isFetching }
        assertEquals(listOf("/shop/.*"), patterns(interactionMapSelector(store.state)))
        assertEquals(listOf("/shop/.*"), patterns(stored(store)))

        // A changed map on the backend is fetched on the next return of the network and replaces the stored one.
        backend.interactionMap.put("site", touchpoint, "/home")
        store.dispatch(NetworkUpdate.HasInternet(false))
        store.dispatch(NetworkUpdate.HasInternet(true))
        waitFor { patterns(stored(store)) == listOf("/home") }
        assertEquals(backend.interactionMap.etag("site", touchpoint), interactionMapSelector(store.state)?.etag)
    }

    @Test
    fun automaticInteractionsWhosePathMatchesNoPatternAreNotSent() = runBlocking {
        backend.interactionMap.put("site", touchpoint, "/shop/.*", "/home")
        val store = start()
        resume(store)
        waitFor { interactionMapSelector(store.state) != null }

        val sent = mutableListOf<URI?>()
        val next = object : InteractionExchange {
            override suspend fun execute(interaction: CustomerInteractionData): BrandInteractionData {
                sent.add(interaction.interaction.uri)
                return BrandInteractionData.DelayData
            }
        }
        val validator = InteractionExchangeInteractionMapValidator(next, store, Logger2.DEFAULT)
        fun interaction(path: String, automatic: Boolean) = CustomerInteractionData.RealtimeCustomerInteractionData(
            interaction = Interaction(URI(path)),
            sitekey = SiteKey("site"),
            deviceInformation = DeviceInformation(),
            isAutomatic = automatic,
        )

        assertEquals(BrandInteractionData.NotInInteractionMapData, validator.execute(interaction("/about", true)))
        assertEquals(BrandInteractionData.NotInInteractionMapData, validator.execute(interaction("/home/sub", true)))
        assertEquals(BrandInteractionData.DelayData, validator.execute(interaction("/shop/item", true)))
        assertEquals(BrandInteractionData.DelayData, validator.execute(interaction("/about", false)))
        assertEquals(listOf(URI("/shop/item"), URI("/about")), sent)
    }
}
