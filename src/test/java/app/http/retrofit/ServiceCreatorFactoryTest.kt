package app.http.retrofit

import app.dispatchers.DispatcherProvider
import app.logging2.CompositeLogger
import app.net.headers.AcceptUtf8Plugin
import app.net.headers.ContentTypeUtf8Plugin
import app.net.headers.JsonHeaderDefaults
import app.network.http.newClient
import com.zalbetia.mxo.internal.network.http.HttpResponse
import http.Credential
import http.HttpClientBuilder
import http.HttpResponseCode
import http.RequestConfigurator
import http.TokenProvider
import http.getETagHeader
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.http.GET
import retrofit2.http.Headers

@RunWith(RobolectricTestRunner::class)
class ServiceCreatorFactoryTest {

    @Serializable
    data class Item(val name: String)

    @Serializable
    data class Problem(val reason: String)

    interface ItemApi {
        @GET("item")
        @Headers("Accept: text/csv")
        suspend fun item(): HttpResponse<Item, Problem>
    }

    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun stop() = server.shutdown()

    // As the interaction map factory builds its client and service
    private fun api(more: HttpClientBuilder.() -> Unit = {}): ItemApi {
        val client = newClient(CompositeLogger, DispatcherProvider.DEFAULT) {
            more()
            setLogger(CompositeLogger)
            connectTimeout(5L, TimeUnit.SECONDS)
            readTimeout(5L, TimeUnit.SECONDS)
            addInterceptor(JsonHeaderDefaults.createPlugin())
            addInterceptor(ContentTypeUtf8Plugin.createPlugin())
            addInterceptor(AcceptUtf8Plugin.createPlugin())
        }
        return ServiceCreatorFactory.createServiceCreator(server.url("/").toUrl(), client, Json { ignoreUnknownKeys = true }, CompositeLogger)!!
            .createService(ItemApi::class.java)
    }

    private fun call(response: MockResponse): HttpResponse<Item, Problem> {
        server.enqueue(response)
        return runBlocking { api().item() }
    }

    @Test
    fun okWithBodyIsSuccessAndTheConfiguratorsSetTheHeaders() {
        val result = call(MockResponse().setBody("""{"name":"a","extra":1}""").addHeader("ETag", "v1"))

        assertEquals(HttpResponse.Success(Item("a"), HttpResponseCode.CODE_200_OK, result.headers), result)
        assertEquals("v1", result.headers.getETagHeader())
        val request = server.takeRequest()
        assertEquals("/item", request.path)
        assertEquals("text/csv; charset=utf-8", request.getHeader("Accept"))
        assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"))
    }

    @Test
    fun okWithoutBodyIsSuccessNoBody() {
        val result = call(MockResponse().setResponseCode(204))

        assertEquals(HttpResponse.SuccessNoBody(HttpResponseCode.CODE_204_NO_CONTENT, result.headers), result)
    }

    @Test
    fun errorStatusMapsToApiErrorWithOrWithoutBody() {
        val withBody = call(MockResponse().setResponseCode(404).setBody("""{"reason":"gone"}"""))
        assertEquals(HttpResponse.ApiError(Problem("gone"), HttpResponseCode.CODE_404_NOT_FOUND, withBody.headers), withBody)

        val empty = call(MockResponse().setResponseCode(500))
        assertEquals(HttpResponse.ApiErrorNoBody(HttpResponseCode.CODE_500_INTERNAL_SERVER_ERROR, empty.headers), empty)

        // An error body that does not convert is reported without body
        val unreadable = call(MockResponse().setResponseCode(503).setBody("down"))
        assertEquals(HttpResponse.ApiErrorNoBody(HttpResponseCode.CODE_503_SERVICE_UNAVAILABLE, unreadable.headers), unreadable)
    }

    @Test
    fun unauthorizedIsRetriedWithTheProvidersTokenOrReturnedWithoutOne() {
        val tokens = mutableListOf("tok", null)
        val seen = mutableListOf<String?>()
        val api = api {
            setCredentialsProvider(object : TokenProvider {
                override suspend fun getCredential(method: String?): Credential? = Credential.Token(tokens.removeAt(0)).also { seen += method }
            })
        }
        server.enqueue(MockResponse().setResponseCode(401))
        server.enqueue(MockResponse().setBody("""{"name":"b"}"""))
        server.enqueue(MockResponse().setResponseCode(401))

        assertEquals(Item("b"), (runBlocking { api.item() } as HttpResponse.Success).body)
        server.takeRequest()
        assertEquals("bearer tok", server.takeRequest().getHeader("Authorization"))
        assertEquals(HttpResponseCode.CODE_401_UNAUTHORIZED, runBlocking { api.item() }.code)
        assertEquals(listOf(null, null), seen)
    }

    @Test
    fun configuratorAnswersLocallyOrRewritesTheServersResponse() {
        val local = api { addInterceptor(RequestConfigurator { it.onSuccess { statusCode = 404; setBody("""{"reason":"local"}""") } }) }
        assertEquals(Problem("local"), (runBlocking { local.item() } as HttpResponse.ApiError).body)
        assertEquals(0, server.requestCount)

        server.enqueue(MockResponse().setResponseCode(500))
        val rewritten = api { addInterceptor(RequestConfigurator { it.cancel(); it.onFailure { statusCode = 204 } }) }
        assertEquals(HttpResponseCode.CODE_204_NO_CONTENT, (runBlocking { rewritten.item() } as HttpResponse.SuccessNoBody).code)
        assertEquals(1, server.requestCount)
    }

    @Test
    fun baseUrlWithoutTrailingSlashGivesNoServiceCreator() {
        val client = newClient(CompositeLogger, DispatcherProvider.DEFAULT) {}

        assertNull(ServiceCreatorFactory.createServiceCreator(server.url("/api").toUrl(), client, Json, CompositeLogger))
    }

    @Test
    fun networkFailureIsNetworkError() {
        val result = call(MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START))

        assertTrue(result is HttpResponse.NetworkError)
        assertEquals(HttpResponseCode.CODE_UNKNOWN, result.code)
    }
}
