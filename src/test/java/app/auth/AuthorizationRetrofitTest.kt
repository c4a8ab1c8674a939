package app.auth

import app.diagnostics.ActionErrorCode
import app.diagnostics.ErrorCode3
import app.dispatchers.DispatcherProvider
import app.encoding.Base64Codec
import app.http.retrofit.ServiceCreatorFactory
import app.logging2.CompositeLogger
import app.network.http.newClient
import app.util.MxoException
import app.util.Result
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The token call against a server on 127.0.0.1 standing for `one/oauth2token`. */
@RunWith(RobolectricTestRunner::class)
class AuthorizationRetrofitTest {

    private val server = MockWebServer().apply { start(java.net.InetAddress.getByName("127.0.0.1"), 0) }

    @After
    fun stop() = server.shutdown()

    private fun login(user: String = "admin", password: String = "secret"): Result<AuthToken, MxoException> {
        val client = newClient(CompositeLogger, DispatcherProvider.DEFAULT) {
            setLogger(CompositeLogger)
            connectTimeout(5L, TimeUnit.SECONDS)
            readTimeout(5L, TimeUnit.SECONDS)
        }
        val api = ServiceCreatorFactory.createServiceCreator(server.url("/").toUrl(), client, Json { ignoreUnknownKeys = true }, CompositeLogger)!!
            .createService(AuthApi::class.java)
        val service: LoginService = AuthorizationRetrofit(api, Base64Codec, CompositeLogger)
        return runBlocking { service.login(Username(user), Password(password)) }
    }

    private fun failureCode(result: Result<AuthToken, MxoException>) = (result as Result.Failure).value.systemCode

    @Test
    fun clientCredentialsAreSentAsBasicAuthAndTheTokenIsRead() {
        server.enqueue(MockResponse().setBody("""{"access_token":"tok","token_type":"bearer","expires_in":3600,"jti":"j"}"""))

        assertEquals(Result.Success(AuthToken(AccessToken("tok"), TokenType("bearer"))), login("id", "pw"))
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/one/oauth2token", request.path)
        assertEquals("Basic aWQ6cHc=", request.getHeader("Authorization"))
        assertEquals("grant_type=client_credentials", request.body.readUtf8())
    }

    @Test
    fun wrongCredentialsMissingTokensAndNoServerFail() {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":"unauthorized","error_description":"Bad credentials"}"""))
        assertEquals(ErrorCode3.NETWORK_401, failureCode(login()))

        server.enqueue(MockResponse().setBody("""{"access_token":"tok"}"""))
        assertEquals(ActionErrorCode.PERFORM_LOGIN_FAILURE_MISSING_TOKEN_ERROR, failureCode(login()))

        server.enqueue(MockResponse().setBody("""{"token_type":"bearer"}"""))
        assertEquals(ActionErrorCode.PERFORM_LOGIN_FAILURE_MISSING_TOKEN_ERROR, failureCode(login()))

        server.shutdown()
        assertEquals(ErrorCode3.NETWORK_ERROR, failureCode(login()))
    }
}
