package app.encoding

import android.util.Base64

/**
 * Base64 for the SDK's services: bytes to text without line breaks, and back. The companion is the
 * codec that the common service factory serves.
 */
interface Base64Codec {
    fun encode(bytes: ByteArray): String

    fun decode(value: String): ByteArray

    /**
     * Decodes Base64 given as bytes into the UTF-8 text it holds.
     */
    fun decode(bytes: ByteArray): String

    companion object DEFAULT : Base64Codec {
        override fun encode(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

        override fun decode(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)

        override fun decode(bytes: ByteArray): String = String(Base64.decode(bytes, Base64.DEFAULT), Charsets.UTF_8)
    }
}
