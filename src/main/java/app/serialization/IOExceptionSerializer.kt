/*
 * Serializes an IOException as its message string and decodes it into a new IOException with that
 * message; the cause, stack trace and subclass are not kept.
 */
package app.serialization

import java.io.IOException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object IOExceptionSerializer : KSerializer<IOException> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("java.io.IOException", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder) =
        IOException(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: IOException) {
        // A null message becomes a fixed placeholder, which decodes back as that text rather than
        // null.
        encoder.encodeString(value.message ?: "Unknown IOException")
    }
}
