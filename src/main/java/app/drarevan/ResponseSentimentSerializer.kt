/*
 * Converts ResponseSentiment to and from a lowercase string. Decoding goes through fromString, so
 * unrecognised text yields UNKNOWN instead of an error.
 */
package app.drarevan

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object ResponseSentimentSerializer : KSerializer<ResponseSentiment> {
    /**
     * A primitive STRING descriptor makes formats write a bare string rather than an object.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.zalbetia.mxo.internal.runtime.assets.ResponseSentiment", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): ResponseSentiment =
        ResponseSentiment.fromString(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: ResponseSentiment) {
        // Writes the lowercased name, e.g. NEGATIVE as "negative", which fromString reads back as
        // NEGATIVE.
        encoder.encodeString(value.name.lowercase())
    }
}
