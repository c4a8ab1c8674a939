package app.push

import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pushbackend.PushBackend

@RunWith(RobolectricTestRunner::class)
class HttpEbmProviderTest {

    private val backend = PushBackend("/auth/token") { "" }
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun stop() = backend.stop()

    private fun provider(validityMs: Int) = HttpEbmProvider(
        JSONObject().put("appVersion", "5.18.2").put("deviceId", "dev-1").put("silentTokenExpiryInterval", validityMs), context)

    @Test
    fun storedTokenAuthorisesLaterPostsUntilItsExpiry() {
        val provider = provider(60_000)
        assertNull(provider.storedToken)
        assertEquals("{}", provider.post(backend.domain() + "/iks/status", """{"pushId":"1"}"""))
        assertEquals(401, provider.responseCode)
        assertEquals("", backend.requests.last().header("X-auth"))
        assertNull(backend.requests.last().header("Authorization"))

        val login = JSONObject(provider.post(backend.domain() + "/auth/token",
            """{"payload":"uid","type":"LoginSilent","scope":"s","oauth-cs":"cse"}"""))
        provider.setAccessToken(login.getString("access_token"))
        assertEquals(login.getString("access_token"), provider(60_000).storedToken)

        provider.post(backend.domain() + "/iks/status", """{"pushId":"1"}""")
        assertEquals(200, provider.responseCode)
        assertEquals("Bearer " + login.getString("access_token"), backend.requests.last().header("Authorization"))
        assertEquals("5.18.2", backend.requests.last().header("X-app-version"))
        assertEquals("""{"pushId":"1"}""", backend.requests.last().body)

        val expired = provider(0)
        expired.setAccessToken("t2")
        assertNull(expired.storedToken)
    }

    @Test
    fun postThatCannotConnectGivesAnEmptyBody() {
        assertEquals("", provider(60_000).post("/no-host", "{}"))
    }
}
