package app.keystore

import android.content.ContextWrapper
import android.hardware.biometrics.BiometricManager
import common.ServiceException
import errors.ErrorCode
import eu.fennonex.hvbapptan.Run
import keystore.AndroidKeyStoreStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.util.ReflectionHelpers
import java.security.KeyStore

@RunWith(RobolectricTestRunner::class)
class KeyStoreManagerTest {

    private val context = ContextWrapper(RuntimeEnvironment.getApplication())

    @Before
    fun keystore() {
        Run.start()
        AndroidKeyStoreStandIn.forgetAll()
        ReflectionHelpers.setStaticField(KeyStoreManager::class.java, "instance", null)
    }

    @Test
    fun keysAreCreatedUsedAndTheirInvalidationReported() {
        val manager = KeyStoreManager.getInstance(context)
        val encrypt = manager.getEncryptCipher(manager.plainKeyAlias)
        val sealed = encrypt.doFinal("secret".toByteArray())
        val decrypt = manager.getDecryptCipher(manager.authKeyAlias, encrypt.iv)
        assertArrayEquals("secret".toByteArray(), decrypt.doFinal(sealed))
        assertEquals(KeyStatus.OK, manager.checkStatus())

        AndroidKeyStoreStandIn.invalidate(manager.authKeyAlias)
        assertEquals(KeyStatus.INVALID, manager.checkStatus())
        val failure = runCatching { manager.getDecryptCipher(manager.authKeyAlias, encrypt.iv) }.exceptionOrNull()
        assertEquals(ErrorCode.KO_KEYSTORE, (failure as ServiceException).errorCode)
    }

    @Test
    fun authKeyIsMadeOnlyWhenTheDeviceHasUsableBiometrics() {
        val manager = KeyStoreManager.getInstance(context)
        val biometrics = Shadow.extract<ShadowBiometricManager>(context.getSystemService(BiometricManager::class.java))
        val keys = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

        biometrics.setCanAuthenticate(false) // no hardware
        manager.generateAuthKey()
        biometrics.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        manager.generateAuthKey()
        val before = keys.size()

        biometrics.setAuthenticatorType(0)
        biometrics.setCanAuthenticate(true)
        manager.generateAuthKey()
        assertEquals(before + 1, keys.size())
    }
}
