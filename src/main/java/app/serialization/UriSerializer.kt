package app.serialization

import java.net.URI
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * [URI] is not [Serializable] so we'll provide a custom serializer for it
 */
internal object UriSerializer : KSerializer<URI> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("java.net.URI")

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
