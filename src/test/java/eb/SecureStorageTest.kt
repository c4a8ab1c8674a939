package eb

import android.content.ContextWrapper
import encoding.Encoder
import eu.talvarix.seg.core.asn1.StringDecoder
import org.robolectric.RuntimeEnvironment
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureStorageTest {

    private val context = ContextWrapper(RuntimeEnvironment.getApplication())

    @Test
    fun valueIsEncryptedAtRestAndReadBackByANewInstance() {
        assertTrue(SecureStorage(context).saveValue(StorageKey.SEED, "seed-4711-plain"))
        val files = context.filesDir.listFiles()!!
        assertTrue(files.isNotEmpty())
        files.forEach { assertFalse(String(it.readBytes(), Charsets.ISO_8859_1).contains("seed-4711-plain")) }
        assertEquals("seed-4711-plain", SecureStorage(context).read(StorageKey.SEED))
        assertNull(SecureStorage(context).read(StorageKey.CHECKSUM))
    }

    @Test
    fun activationFlagsFollowTheStoredEntries() {
        assertFalse(SecureStorage.needsActivation(context))
        val storage = SecureStorage(context)
        storage.put(StorageKey.TOKENS, "{}")
        assertTrue(SecureStorage.needsActivation(context))
        storage.put(StorageKey.ACTIVATION_CODE, "act")
        storage.put(StorageKey.MOBILE_BANKING_ACTIVE, "1")
        assertFalse(SecureStorage.needsActivation(context))
        assertTrue(storage.isActivated())
    }

    @Test
    fun userInfoValueMovesToItsOwnEntryAndLeavesUserInfo() {
        val storage = SecureStorage(context)
        storage.put(StorageKey.USER_INFO, """{"nick":"old","lang":"de"}""")
        StorageUtil.saveValue("nick", "new", storage)
        StorageUtil.removeValue("nick", storage)
        assertEquals("""{"lang":"de"}""", JSONObject(storage.read(StorageKey.USER_INFO)).toString())
        // the entry name ReadValueCommand reads
        assertEquals("new", storage.decryptValue(StringDecoder.decode("652112") + Encoder.encode("nick")))
    }
}
