/*
 * On construction, ensures that an RSA key pair exists in a keystore under KeyMaterial's alias. If
 * preferences hold no wrapped key yet, it then creates a random 16-byte key, encrypts it with the
 * pair's public certificate and stores the base64 text under KeyMaterial's preference key. Setup
 * errors are logged, not thrown. Encrypt and decrypt calls go unchanged to the decoratee, and this
 * class never reads the stored value back.
 */
package app.encryption

import app.encoding.Base64Codec
import android.content.Context
import android.security.KeyPairGeneratorSpec
import app.diagnostics.EncryptionErrorCode
import app.logging2.Logger2
import app.prefs.PrefsStore
import app.storage.KeyMaterial
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.util.Calendar
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal
import kotlinx.coroutines.runBlocking

/**
 * A [EncryptionService] decorator for the main library which uses a keystore instance for
 * the key generation and storage.
 *
 * @constructor main constructor
 *
 * @property decoratee the main [EncryptionService]
 */
internal class KeyStoreEncryptor(
    private val decoratee: EncryptionService,

    context: Context,
    private val base64: Base64Codec,
    private val preferences: PrefsStore,

    logger: Logger2
) : EncryptionService {
    /**
     * Stays null if KeyStore.getInstance throws in initKeyStore; rsaEncrypt then tries getInstance
     * again before reading the certificate.
     */
    private var keyStore: KeyStore? = null

    init {
        // Attempt to create our KeyStore files and AES key.
        try {
            initKeyStore(context)
            // runBlocking holds the constructing thread until the preference read and write
            // finish. initKeyStore must run first so that the certificate exists for rsaEncrypt.
            runBlocking { generateAndStoreAESKey() }
        } catch (e: Exception) {
            // Any exception from either step is only logged, so construction always completes,
            // even when no key pair or wrapped key was created.
            logger.d(EncryptionErrorCode.ERROR_INIT_HASH_UTIL, e)
        }
    }

    private suspend fun generateAndStoreAESKey() {
        val temp = preferences.getString(String(KeyMaterial.prefKey()))
        // A non-empty stored value is kept as is, so repeated construction does not replace an
        // already wrapped key.
        if (!temp.isNullOrEmpty())
            return

        // This is the AES key we will encrypt with
        val keyBytes = ByteArray(16)
        val secureRandom = SecureRandom()
        secureRandom.nextBytes(keyBytes)

        // Save the base64 of the RSA encrypted key
        val rsaKeyBytes = rsaEncrypt(keyBytes)
        val rsaBase64 = base64.encode(rsaKeyBytes)
        preferences.putString(String(KeyMaterial.prefKey()), rsaBase64)
    }

    private fun initKeyStore(context: Context) {
        keyStore = KeyStore.getInstance(String(KeyMaterial.keyStoreType()))

        keyStore?.let { store ->
            // Initialize an empty KeyStore
            store.load(null)

            // Generate a private/public RSA key for our vault
            if (!store.containsAlias(String(KeyMaterial.keyAlias()))) {
                val start = Calendar.getInstance()
                val end = Calendar.getInstance()
                // The generated certificate is valid from now until 30 years later.
                end.add(Calendar.YEAR, 30)

                val spec = KeyPairGeneratorSpec.Builder(context)
                    .setAlias(String(KeyMaterial.keyAlias()))
                    .setSubject(X500Principal("CN=${String(KeyMaterial.keyAlias())}"))
                    .setSerialNumber(BigInteger.TEN)
                    .setStartDate(start.time)
                    .setEndDate(end.time)
                    .build()
                KeyPairGenerator.getInstance("RSA", String(KeyMaterial.keyStoreType()))
                    .apply { initialize(spec) }
                    .generateKeyPair()

                store.load(null)
            }
        }
    }


    private fun rsaEncrypt(bytes: ByteArray): ByteArray {
        keyStore = keyStore ?: KeyStore.getInstance(String(KeyMaterial.keyStoreType()))

        // With no certificate under the alias, this returns an empty array instead of throwing.
        val certificate = keyStore?.getCertificate(String(KeyMaterial.keyAlias()))
            ?: return ByteArray(0)
        val input = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        input?.init(Cipher.ENCRYPT_MODE, certificate.publicKey)

        return ByteArrayOutputStream().use { outStream ->
            val output = CipherOutputStream(outStream, input)
            // Closing the CipherOutputStream runs the cipher's final step, so outStream holds the
            // full RSA output only after this use block ends.
            output.use { it.write(bytes) }
            outStream.toByteArray()
        }
    }

    override suspend fun decrypt(value: String?) = decoratee.decrypt(value)
    override suspend fun encrypt(value: String?) = decoratee.encrypt(value)
}
