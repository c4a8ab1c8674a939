/*
 * Wraps another EncryptionService and, when it returns Failure for non-empty input, redoes the
 * operation with password-based encryption. That fallback derives its key from KeyMaterial's
 * password and algorithm, with the device's ANDROID_ID as salt and 20 iterations. Null or empty
 * input is rejected before the decoratee is called. Exceptions from either path are logged and
 * returned as a wrapped Failure instead of being thrown. Fallback ciphertext is base64 text, and
 * fallback decryption expects that encoding.
 */
package app.encryption

import app.encoding.Base64Codec
import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import app.diagnostics.ActionErrorCode
import app.diagnostics.EncryptionErrorCode
import app.logging2.Logger2
import app.storage.KeyMaterial
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.PBEParameterSpec

/**
 * A [EncryptionService] decorator that falls back to the legacy password based encryption,
 * salted with the device id, when the decoratee returns a failure.
 *
 * @param decoratee the main [EncryptionService]
 * @param context app Context for device id and some low level Android calls
 * @param base64 the Base64 codec for encoding
 * @param logger the [Logger2]
 *
 * @constructor main constructor
 */
internal class LegacyEncryptor(
    private val decoratee: EncryptionService,
    private val context: Context,
    private val base64: Base64Codec,
    private val logger: Logger2
) : EncryptionService {

    @SuppressLint("HardwareIds")
    private fun decryptWithDeviceKey(context: Context?, value: String): String {
        val dec = base64.decode(value)
        val keyFactory = SecretKeyFactory.getInstance(String(KeyMaterial.algorithm()))
        val key = keyFactory.generateSecret(PBEKeySpec(KeyMaterial.password()))
        val pbeCipher = Cipher.getInstance(String(KeyMaterial.algorithm()))
        // Because the salt comes from ANDROID_ID, a value can only be decrypted where that ID
        // matches the one used when it was encrypted.
        pbeCipher.init(
            Cipher.DECRYPT_MODE, key,
            PBEParameterSpec(
                Settings.Secure.getString(
                    context?.contentResolver,
                    Settings.Secure.ANDROID_ID
                ).toByteArray(charset("utf-8")), 20
            )
        )
        // A mismatched key or salt can make doFinal throw; decrypt catches that and returns
        // Failure.
        val buff = pbeCipher.doFinal(dec)

        return String(buff, charset("utf-8"))
    }

    @SuppressLint("HardwareIds")
    private fun encryptWithDeviceKey(context: Context?, value: String?): String {
        val buff = value?.toByteArray(charset("utf-8"))
        val keyFactory = SecretKeyFactory.getInstance(String(KeyMaterial.algorithm()))
        val key = keyFactory.generateSecret(PBEKeySpec(KeyMaterial.password()))

        val pbeCipher = Cipher.getInstance(String(KeyMaterial.algorithm()))
        pbeCipher.init(
            Cipher.ENCRYPT_MODE, key,
            PBEParameterSpec(
                Settings.Secure.getString(
                    context?.contentResolver,
                    Settings.Secure.ANDROID_ID
                ).toByteArray(charset("utf-8")), 20
            )
        )

        val enc = pbeCipher.doFinal(buff)
        // The raw cipher bytes are base64 encoded so they can be returned as a String;
        // decryptWithDeviceKey decodes them first.
        return base64.encode(enc)
    }

    override suspend fun decrypt(value: String?): Result<String, MxoException> {
        if (value.isNullOrEmpty()) {
            return Result.Failure(MxoException(null, ActionErrorCode.PERFORM_LOGIN_FAILURE, "Missing data"))
        }
        return try {
            // A Success from the decoratee is returned unchanged; only a Failure moves on to the
            // device-key path.
            when (val result = decoratee.decrypt(value)) {
                is Result.Failure -> {
                    if (value.isNullOrEmpty())
                        Result.Failure(
                            MxoException(null, EncryptionErrorCode.ERROR_DECRYPTING_VALUE, "Missing decryption data")
                        )
                    else
                        // The decoratee failed, fall back to the legacy device key
                        Result.Success(decryptWithDeviceKey(context, value))
                }
                is Result.Success -> result
            }
        } catch (e: Exception) {
            // Errors from the decoratee call and from the legacy cipher both end here and come
            // back as a wrapped Failure.
            logger.d(EncryptionErrorCode.ERROR_DECRYPTING_VALUE, e)
            Result.Failure(e.wrapException())
        }
    }

    override suspend fun encrypt(value: String?): Result<String, MxoException> {
        if (value.isNullOrEmpty()) {
            return Result.Failure(MxoException(null, ActionErrorCode.PERFORM_LOGIN_FAILURE, "Missing data"))
        }
        return try {
            // A Success from the decoratee is returned unchanged, so the device key is used only
            // when the decoratee reports Failure.
            when (val result = decoratee.encrypt(value)) {
                // The decoratee failed, fall back to the legacy device key
                is Result.Failure -> Result.Success(encryptWithDeviceKey(context, value))
                is Result.Success -> result
            }
        } catch (e: Exception) {
            // Logged under the encrypting code, unlike decrypt, so log entries show which
            // direction failed.
            logger.d(EncryptionErrorCode.ERROR_ENCRYPTING_VALUE, e)
            Result.Failure(e.wrapException())
        }
    }
}
