/*
 * Lists the content types an optimization may carry, each paired with its MIME string, and
 * serializes each one as that string rather than as its constant name. Decoding maps a string back
 * to the constant whose value matches it.
 */
package app.analytics.model

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = MimeType.MimeTypeSerializer::class)
public enum class MimeType(
    public val value: String,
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
    CONTROL("application/x-thunderhead-control"),
    ;

    /** Serializes a mime type as its string value. */
    public object MimeTypeSerializer : KSerializer<MimeType> {
        /**
         * A primitive string descriptor makes formats such as JSON write a bare string, not an
         * object.
         */
        override val descriptor: SerialDescriptor
            get() = PrimitiveSerialDescriptor("com.zalbetia.mxo.internal.runtime.v2.entities.OptimizationMimeType", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): MimeType {
            val decoded = decoder.decodeString()
            // The scan runs over every constant in declaration order and the match is exact and
            // case-sensitive, so "image/JPEG" or any unknown type makes first throw
            // NoSuchElementException.
            return MimeType.values().first { it.value == decoded }
        }

        override fun serialize(encoder: Encoder, value: MimeType) =
            encoder.encodeString(value.value)
    }
}
