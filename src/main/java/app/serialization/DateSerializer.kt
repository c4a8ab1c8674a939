package app.serialization

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DateSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("java.util.Date")

    override fun deserialize(decoder: Decoder) =
        Date(decoder.decodeLong())

    override fun serialize(encoder: Encoder, value: Date) {
        // Stored as epoch milliseconds in a single long. For example, Date(0) encodes as 0.
        encoder.encodeLong(value.time)
    }
}
