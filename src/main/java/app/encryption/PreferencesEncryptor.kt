package app.encryption

import app.diagnostics.EncryptionErrorCode
import app.encoding.Base64Codec
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.storage.KeyMaterial
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * The main [EncryptionService]: AES-GCM with the AES key that [KeyStoreEncryptor] stored in the
 * preferences, wrapped with the keystore's RSA key. Values are Base64 of the 12-byte IV followed by
 * the ciphertext. Without that key (no keystore, nothing stored) it fails, and [LegacyEncryptor]
 * falls back to the device key.
 */
internal class PreferencesEncryptor(
    private val preferences: PrefsStore,
    private val base64: Base64Codec,
    private val logger: Logger2,
) : EncryptionService {

    private suspend fun aesKey(): SecretKeySpec {
        val wrapped = preferences.getString(String(KeyMaterial.prefKey()))
        require(wrapped.isNotEmpty()) { "No stored key" }
        val keyStore = KeyStore.getInstance(String(KeyMaterial.keyStoreType())).apply { load(null) }
        val privateKey = keyStore.getKey(String(KeyMaterial.keyAlias()), null) as PrivateKey
        val rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, privateKey) }
        return SecretKeySpec(rsa.doFinal(base64.decode(wrapped)), "AES")
    }

    override suspend fun encrypt(value: String?): Result<String, MxoException> = try {
        val iv = ByteArray(12).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding").apply { init(Cipher.ENCRYPT_MODE, aesKey(), GCMParameterSpec(128, iv)) }
        Result.Success(base64.encode(iv + cipher.doFinal(value.orEmpty().toByteArray(Charsets.UTF_8))))
    } catch (e: Exception) {
        logger.d(EncryptionErrorCode.ERROR_ENCRYPTING_VALUE, e)
        Result.Failure(e.wrapException())
    }

    override suspend fun decrypt(value: String?): Result<String, MxoException> = try {
        val bytes = base64.decode(value.orEmpty())
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            .apply { init(Cipher.DECRYPT_MODE, aesKey(), GCMParameterSpec(128, bytes, 0, 12)) }
        Result.Success(String(cipher.doFinal(bytes, 12, bytes.size - 12), Charsets.UTF_8))
    } catch (e: Exception) {
        logger.d(EncryptionErrorCode.ERROR_DECRYPTING_VALUE, e)
        Result.Failure(e.wrapException())
    }
}
