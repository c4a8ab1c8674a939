package fingerprint

import android.content.ContextWrapper
import common.ServiceException
import eb.SecureStorage
import eb.StorageKey
import errors.ErrorCode
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FingerprintSettingsTest {

    private val context = ContextWrapper(RuntimeEnvironment.getApplication())

    @Test
    fun settingsNeedAnActiveDevice() {
        val failure = runCatching { FingerprintAuth.loadSettings(context) }.exceptionOrNull()
        assertEquals(ErrorCode.KO_NOT_ACTIVE_ERROR, (failure as ServiceException).errorCode)
    }

    @Test
    fun settingsAreSavedAndReadBack() {
        val storage = SecureStorage(context)
        storage.put(StorageKey.MOBILE_BANKING_ACTIVE, "1")
        val defaults = FingerprintAuth.loadSettings(context)
        assertTrue(defaults.has(AuthKeys.loginFlagKey))
        assertFalse(FingerprintAuth.isEnabled(storage))

        FingerprintAuth.persistSettingsFor(context, JSONObject(defaults.toString()).put(AuthKeys.loginFlagKey, "true"))
        assertEquals("true", FingerprintAuth.readSettings(storage).getString(AuthKeys.loginFlagKey))
        assertTrue(FingerprintAuth.isEnabled(storage))
    }
}
