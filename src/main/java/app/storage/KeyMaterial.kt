package app.storage

/**
 * Names and secrets of the design-time credential encryption, handed out as char arrays: the
 * keystore that holds the RSA key pair, its alias, the preference that keeps the RSA-wrapped AES
 * key, and the password-based cipher of the device-key fallback with its password.
 */
object KeyMaterial {
    @JvmStatic
    fun keyStoreType(): CharArray = "AndroidKeyStore".toCharArray()

    @JvmStatic
    fun keyAlias(): CharArray = "mxo_designtime_credentials".toCharArray()

    @JvmStatic
    fun prefKey(): CharArray = "mxo_designtime_credentials_key".toCharArray()

    @JvmStatic
    fun algorithm(): CharArray = "PBEWithSHA1AndDESede".toCharArray()

    @JvmStatic
    fun password(): CharArray = "mxo_designtime_credentials_password".toCharArray()
}
