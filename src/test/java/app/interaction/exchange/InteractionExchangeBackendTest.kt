package app.interaction.exchange

import android.database.sqlite.SQLiteDatabase
import app.config.SiteKey
import app.config.UserRole
import app.config.oauthCredentials
import app.device.DeviceInformation
import app.dispatchers.DispatcherProvider
import app.http.retrofit.ServiceCreatorFactory
import app.interactions.MxoSdk
import app.logging2.Logger2
import app.net.headers.AcceptUtf8Plugin
import app.net.headers.ContentTypeUtf8Plugin
import app.net.headers.JsonHeaderDefaults
import app.network.http.newClient
import app.oauth.OAuthInterceptorFactory
import app.serialization.createJson
import app.store.MapState
import app.store.Store
import app.util.Result
import app.work.WorkManager
import com.zalbetia.mxo.internal.runtime.Properties
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorAndroid
import com.zalbetia.mxo.internal.services.ServiceLocatorKeySQL
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyWork
import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import mxobackend.MxoBackend
import network.state.InternetStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import telemetry.TelemetryApiFactory
import user.UserState

/**
 * Interactions through the exchange links as ServiceFactoryRuntime chains them (delayed store, work, delayer,
 * validator, properties, tid, the Retrofit exchange on the OAuth-signed client) to the backend stand-in over HTTPS.
 */
@RunWith(RobolectricTestRunner::class)
class InteractionExchangeBackendTest {

    private val backend = MxoBackend.start()
    private lateinit var store: Store<MapState>
    private lateinit var dao: DelayedInteractionDao
    private var online = true

    @Before
    fun start() {
        ServiceLocator.instance = ServiceLocatorAndroid(RuntimeEnvironment.getApplication())
        store = ServiceLocator.instance!!.locate<Store<MapState>>(ServiceLocatorKeyState.STORE)!!
        MxoSdk.setConfiguration(
            UserState.Builder().setSiteKey("site").setTouchpoint(URI("android://bank.app"))
                .setHost(URI(backend.baseUrl())).setApiKey("key").setSharedSecret("secret")
                .setUserId("user").setRole(UserRole.USER).build()
        )
        dao = DelayedInteractionDao(
            ServiceLocator.instance!!.locate<SQLiteDatabase>(ServiceLocatorKeySQL.SQL_WRITEABLE_DATABASE)!!,
            Json(createJson()) {},
            Logger2.DEFAULT
        )
    }

    @After
    fun stop() = backend.stop()

    private fun exchange(): InteractionExchange {
        val (id, secret) = oauthCredentials(store.state)
        val client = newClient(Logger2.DEFAULT, DispatcherProvider.DEFAULT) {
            setLogger(Logger2.DEFAULT)
            connectTimeout(timeout = 10L, unit = TimeUnit.SECONDS)
            readTimeout(timeout = 10L, unit = TimeUnit.SECONDS)
            addInterceptor(JsonHeaderDefaults.createPlugin())
            addInterceptor(ContentTypeUtf8Plugin.createPlugin())
            addInterceptor(AcceptUtf8Plugin.createPlugin())
            addInterceptor(createJsonMimeTypeInterceptor())
            addInterceptor(TelemetryApiFactory.createApi(store = store))
            addInterceptor(OAuthInterceptorFactory.createInterceptor(id, secret))
        }
        val api = ServiceCreatorFactory.createServiceCreator(URI(backend.baseUrl()).toURL(), client, Json(createJson()) {}, Logger2.DEFAULT)!!
            .createService(InteractionApi::class.java)!!
        val http = InteractionExchangeLazyHttpApi(null, InteractionExchangeRetrofit(api, app.encoding.Base64Codec.DEFAULT, Logger2.DEFAULT), Logger2.DEFAULT)
        val validated = InteractionExchangeValidator(PropertiesInteractionExchange(InteractionExchangeTid(http, store, Logger2.DEFAULT), Logger2.DEFAULT), store, Logger2.DEFAULT)
        val connection = object : InternetStatus {
            override fun hasInternet() = online
        }
        val work = InteractionExchangeWork(
            ServiceLocator.instance!!.locate<WorkManager>(ServiceLocatorKeyWork.WORK_MANAGER)!!,
            InteractionExchangeDelayer(validated, connection, store, Logger2.DEFAULT),
            Logger2.DEFAULT
        )
        return InteractionExchangeDelayed(work, dao, store, Logger2.DEFAULT)
    }

    private fun interaction(path: String, properties: Map<String, String>? = null) = CustomerInteractionData.RealtimeCustomerInteractionData(
        interaction = Interaction(URI(path)),
        sitekey = SiteKey("site"),
        deviceInformation = DeviceInformation(),
        properties = properties?.let(::Properties),
        isAutomatic = false,
    )

    @Test
    fun interactionsAndPropertiesReachTheBackendAndTheTidItGivesIsSentNext() = runBlocking {
        val exchange = exchange()

        val first = exchange.execute(interaction("/home", mapOf("segment" to "gold")))
        assertTrue(first.toString(), first is BrandInteractionData.SuccessInteractionData)
        val tid = (first as BrandInteractionData.SuccessData).tid.value
        assertEquals(tid, MxoSdk.getTid())

        val properties = CustomerInteractionData.RealtimeCustomerPropertiesData(
            interaction = Interaction(URI("/home")),
            sitekey = SiteKey("site"),
            deviceInformation = DeviceInformation(),
            properties = Properties(mapOf("_RESP_CODE_" to "42")),
            isAutomatic = false,
        )
        assertTrue(exchange.execute(properties) is BrandInteractionData.SuccessPropertiesData)

        val (sent, put) = backend.runtime.interactions
        assertEquals(listOf("POST", null, "android://bank.app/home", mapOf("segment" to "gold"), "site"),
            listOf(sent.method, sent.sentTid, sent.uri, sent.properties, sent.sk))
        assertEquals(listOf("PUT", tid, "android://bank.app/home", mapOf("_RESP_CODE_" to "42")),
            listOf(put.method, put.sentTid, put.uri, put.properties))
        assertEquals("Unknown", sent.device.getString("appName"))
        assertTrue(backend.requests[0].header("Authorization")!!.startsWith("OAuth "))
    }

    @Test
    fun offlineInteractionsAreKeptInSqliteAndInvalidPathsNeverLeave() = runBlocking {
        val exchange = exchange()
        online = false
        assertEquals(BrandInteractionData.DelayData, exchange.execute(interaction("/offline", mapOf("a" to "1"))))
        val stored = (dao.retrieveAll(null) as Result.Success).value.single()
        assertEquals(listOf(URI("/offline"), mapOf("a" to "1"), SiteKey("site")),
            listOf(stored.interaction.uri, stored.properties?.toMap(), stored.sitekey))

        online = true
        val invalid = exchange.execute(interaction("/" + "x".repeat(2001)))
        assertTrue(invalid.toString(), invalid is BrandInteractionData.FailureData)
        assertTrue(backend.requests.isEmpty())
        assertNull(MxoSdk.getTid())
    }
}
