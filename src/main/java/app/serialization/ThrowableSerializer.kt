/*
 * Writes any Throwable as its message string and decodes it into a plain Throwable, dropping the
 * exception type and cause; createJson registers it as the contextual Throwable serializer.
 */
package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object ThrowableSerializer : KSerializer<Throwable> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("kotlin.Throwable", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder) =
        Throwable(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: Throwable) {
        // A null message is replaced by a fixed text.
        encoder.encodeString(value.message ?: "Unknown Throwable Error.")
    }
}
