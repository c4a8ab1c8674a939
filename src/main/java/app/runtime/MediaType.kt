/*
 * Maps a fixed set of media kinds to their MIME strings and serializes each one as a single
 * string. Encoding writes the MIME string. Decoding lowercases the input and picks the first entry
 * whose MIME string occurs anywhere within it, so content types that carry parameters still match.
 */
package app.runtime

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = MediaType.Serializer::class)
enum class MediaType(
    val value: String
) {
    JPG("image/jpeg"),
    GIF("image/gif"),
    PNG("image/png"),
    HTML("text/html"),
    CSS("text/css"),
    ZIP("application/zip"),
    JS("text/javascript"),
    JSON("application/json"),
    SWF("application/x-shockwave-flash"),
    TXT("text/plain"),
    XML("text/xml"),
    EXTERNAL("application/x-thunderhead-external-url"),
    CONTROL("application/x-thunderhead-control");

    object Serializer : KSerializer<MediaType> {
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("x7.f", PrimitiveKind.STRING)

        // Matches the first media type whose value occurs in the decoded content type
        override fun deserialize(decoder: Decoder): MediaType {
            val v = decoder.decodeString().lowercase()
            // Declaration order breaks ties. For example, "Text/Plain; charset=UTF-8" becomes
            // "text/plain; charset=utf-8" and yields TXT. When nothing matches, first throws
            // NoSuchElementException.
            return MediaType.values().first { v.contains(it.value) }
        }

        override fun serialize(encoder: Encoder, value: MediaType) {
            encoder.encodeString(value.value)
        }
    }
}
