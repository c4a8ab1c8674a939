package app.auth

import app.dispatchers.DispatcherProvider
import app.logging2.CompositeLogger
import app.network.http.newClient
import app.store.MapState
import app.store.StoreApi
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import com.zalbetia.mxo.internal.services.sdkLocator
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The design-time client's token and redirect interceptors over the SDK's store, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class AuthInterceptorsTest {

    @Suppress("UNCHECKED_CAST")
    private val store = sdkLocator(RuntimeEnvironment.getApplication())
        .locate(ServiceLocatorKeyState.FLOW_STORE, true) as StoreApi<MapState>

    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    // As DesignTimeHttpClientConfigurator adds them
    private val client = newClient(CompositeLogger, DispatcherProvider.DEFAULT) {
        setLogger(CompositeLogger)
        readTimeout(5L, TimeUnit.SECONDS)
        addInterceptor(interceptor(store))
        addInterceptor(createInterceptor(store))
    }.get(OkHttpClient::class.java)!!

    @After
    fun stop() = server.shutdown()

    private fun get(path: String) = client.newCall(Request.Builder().url(server.url(path)).build()).execute().use { it.code }

    @Test
    fun servicesCallsNeedTheTokenWhichIsSentAsItsTypeAndValue() {
        assertEquals(401, get("/one/oauth2/services/api/workspaces"))
        assertEquals(0, server.requestCount)

        store.dispatch(AuthAction.UpdateAuthenticationAccessToken(AuthToken(AccessToken("tok"), TokenType("bearer"))))
        server.enqueue(MockResponse().setBody("{}"))
        assertEquals(200, get("/one/oauth2/services/api/workspaces"))
        assertEquals("bearer tok", server.takeRequest().getHeader("Authorization"))
    }

    @Test
    fun aRedirectOfAnOauth2CallIsAnUnauthorizedAndDropsTheTokenOtherAnswersPassWithAllTheirHeaders() {
        store.dispatch(AuthAction.UpdateAuthenticationAccessToken(AuthToken(AccessToken("tok"), TokenType("bearer"))))
        server.enqueue(MockResponse().setBody("{}").addHeader("Set-Cookie", "a=1").addHeader("Set-Cookie", "b=2"))
        client.newCall(Request.Builder().url(server.url("/one/oauth2/services/api/workspaces")).build()).execute().use {
            assertEquals(listOf("a=1", "b=2"), it.headers("Set-Cookie"))
        }
        server.enqueue(MockResponse().setResponseCode(302))

        assertEquals(401, get("/one/oauth2/services/api/workspaces"))
        assertNull(resultSelector(store.state))
    }
}
