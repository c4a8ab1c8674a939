package app.serialization

import java.net.URI
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * [URI] is not [Serializable] so we'll provide a custom serializer for it
 */
internal object UriSerializer : KSerializer<URI> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("java.net.URI", PrimitiveKind.STRING)

    /**
     * The URI constructor throws URISyntaxException on a malformed string.
     */
    override fun deserialize(decoder: Decoder) =
        URI(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: URI) {
        // Encodes non-ASCII characters that may be present in the value
        encoder.encodeString(value.toASCIIString())
    }
}
