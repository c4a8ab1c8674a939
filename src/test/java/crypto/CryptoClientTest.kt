package crypto

import android.util.Base64
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.security.SignatureException

@RunWith(RobolectricTestRunner::class)
class CryptoClientTest {

    @Test
    fun signedParametersAreVerifiedAndDecryptedWithTheSameKey() {
        val client = CryptoClient()
        val payload = client.signParams(mapOf("uid" to "u1", "pin" to "12345"), "session-key")
        assertTrue(!payload.contains("u1"))
        val opened = JSONObject(client.signRequest(payload, "", "session-key"))
        assertEquals("u1", opened.getString("uid"))
        assertEquals("12345", opened.getString("pin"))
    }

    @Test
    fun tamperedOrForeignSignatureIsRefused() {
        val client = CryptoClient()
        val payload = Base64.decode(client.signParams(mapOf("uid" to "u1"), "session-key"), Base64.NO_WRAP)
        payload[3] = (payload[3].toInt() xor 1).toByte()
        val tampered = Base64.encodeToString(payload, Base64.NO_WRAP)
        assertTrue(runCatching { client.signRequest(tampered, "", "session-key") }.exceptionOrNull() is SignatureException)
        val genuine = client.signParams(mapOf("uid" to "u1"), "session-key")
        assertTrue(runCatching { client.signRequest(genuine, "", "other-key") }.exceptionOrNull() is SignatureException)
    }

    @Test
    fun hashesAreStableForStableInput() {
        val client = CryptoClient()
        assertEquals(client.decryptString("abc"), client.decryptString("abc"))
        assertNotEquals(client.decryptString("abc"), client.decryptString("abd"))
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", client.decryptString("abc"))
        assertEquals(client.encryptWithPadding("t", "act", 5), client.encryptWithPadding("t", "act", 5))
        assertNotEquals(client.encryptWithPadding("t", "act", 5), client.encryptWithPadding("t", "act", 31))
    }
}
