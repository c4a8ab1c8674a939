package otp

import app.crypto.BlockCipher
import app.crypto.CodecFacade
import app.crypto.Pbkdf2Keys
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import otp.client.OtpCode
import otp.generator.OtpGenerator
import otp.result.ExtendedTokenResult
import otp.result.OtpErrorCode
import token.AuthToken

@RunWith(RobolectricTestRunner::class)
class OtpGenerationTest {

    private val pin = "12345"
    private val salt = "pdm-1"
    private val seed = "a1b2c3d4e5f6"
    private val challenges = "123456789012345"
    private val date = Date(1_700_000_000_000L)

    /** The activation data as the server sends it: AES over the PIN-and-salt key, upper-case hex. */
    private fun serverEncrypt(plain: String): String {
        val key = Pbkdf2Keys.deriveKey(CodecFacade.encodeText(salt, "0000012345"), salt)
        return BlockCipher().crypt(plain.toByteArray(), key, Cipher.ENCRYPT_MODE, ByteArray(16))
            .joinToString("") { "%02X".format(it) }
    }

    /** The code the algorithm gives for the counter's challenge, with the counter in digits 4 and 7. */
    private fun expected(index: Int, context: String): String {
        val counter = "%02d".format(index + 1)
        val chunk = challenges.substring(index * 3, index * 3 + 3)
        val time = SimpleDateFormat("HHmm", Locale.ITALY).format(date)
        val hex = MessageDigest.getInstance("SHA-1").digest((seed + context + "0000012345" + chunk + time).toByteArray())
            .joinToString("") { "%02X".format(it) }
        val digits = hex.filter { it.isDigit() }.take(8).padEnd(8, '0')
        val withCounter = digits.substring(0, 3) + counter[0] + digits.substring(4, 6) + counter[1] + digits[7]
        return withCounter.substring(0, 3) + (counter[0].digitToInt() % 4) + withCounter.substring(4)
    }

    private fun generate(index: Int, challenge: String) = OtpCode.generateFromConfig(
        AuthToken(pin), challenge, 0, serverEncrypt(seed), serverEncrypt(challenges), index, 0, date, salt)

    @Test
    fun counterCodesFollowTheAlgorithmFromTheDecryptedActivationData() {
        assertEquals(expected(0, "*??*"), generate(0, "").code)
        assertEquals(expected(1, "*??*"), generate(1, "").code)
        assertNotEquals(generate(0, "").code, generate(1, "").code)
        val result = OtpGenerator.generateOtpFull(serverEncrypt(seed), pin, serverEncrypt(challenges), "0", 0, "", 0, date, salt, true, false)
        assertFalse((result as ExtendedTokenResult).isLegacyFlag)
    }

    @Test
    fun challengeGivesItsOwnPsd2Code() {
        val psd2 = generate(0, "IT60X0542811101000000123456;12.50").code
        assertEquals(expected(0, "IT60X0542811101000000123456;12.50"), psd2)
        assertNotEquals(generate(0, "").code, psd2)
    }

    @Test
    fun usedUpChallengeListEndsWithItsErrorCode() {
        val result = OtpGenerator.generateOtpFull(serverEncrypt(seed), pin, serverEncrypt(challenges), "0", 4, "", 0, date, salt, true, false)
        assertNull(result.token)
        assertEquals(OtpErrorCode.ERRO0001.name, result.status)
    }

    @Test
    fun pinModeMarksTheFourthDigitAndLeavesItADigit() {
        val noMode = OtpGenerator.generateOtpFull(serverEncrypt(seed), pin, serverEncrypt(challenges), "0", 0, "", null, date, salt, true, false)
        assertEquals(expected(0, "*??*"), noMode.code)
        val sec = "0123456789ABCDEF0123456789ABCDEF01234567"
        val times = (0 until 20).map { Date(date.time + it * 60_000L) }
        val plain = times.map { OtpGenerator.generateOtpWithDate("", sec, "", 5, 0, it, false).code }
        val marked = times.map { OtpGenerator.generateOtpWithDate("", sec, "", 5, 1, it, false).code }
        assertTrue(plain.any { it[3] >= '6' })
        assertEquals(plain.map { it.substring(0, 3) + (it[3].digitToInt() + 4) % 10 + it.substring(4) }, marked)
    }
}
