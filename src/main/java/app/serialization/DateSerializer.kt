/*
 * Serializes java.util.Date as a LONG primitive holding Date.time, the milliseconds since the
 * epoch, and rebuilds a Date from that same number when decoding.
 */
package app.serialization

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object DateSerializer : KSerializer<Date> {

    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("java.util.Date", PrimitiveKind.LONG)

    override fun deserialize(decoder: Decoder) =
        Date(decoder.decodeLong())

    override fun serialize(encoder: Encoder, value: Date) {
        // For example, Date(1500) encodes as 1500.
        encoder.encodeLong(value.time)
    }
}
