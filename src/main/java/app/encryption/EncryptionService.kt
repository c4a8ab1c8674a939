package app.encryption

import app.util.MxoException
import app.util.Result

/**
 * Encrypts and decrypts the remembered design-time credentials; [LegacyEncryptor] does the work,
 * [KeyStoreEncryptor] decorates it with a key kept in the Android keystore.
 */
interface EncryptionService {
    suspend fun decrypt(value: String?): Result<String, MxoException>

    suspend fun encrypt(value: String?): Result<String, MxoException>
}
