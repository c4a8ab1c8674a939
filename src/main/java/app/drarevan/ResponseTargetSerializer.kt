/*
 * Converts ResponseTarget to and from its wire string rather than its enum name. Decoding goes
 * through fromValue, so unmatched text becomes UNKNOWN.
 */
package app.drarevan

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

public object ResponseTargetSerializer : KSerializer<ResponseTarget> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.zalbetia.mxo.internal.runtime.assets.ResponseTarget", PrimitiveKind.STRING)

    /**
     * Unrecognised or differently spelled strings decode to UNKNOWN rather than throwing.
     */
    override fun deserialize(decoder: Decoder): ResponseTarget =
        ResponseTarget.fromValue(decoder.decodeString())

    override fun serialize(encoder: Encoder, value: ResponseTarget) {
        // Writes the wire value, e.g. IN_APP as "in_app", which fromValue maps back to IN_APP.
        encoder.encodeString(value.value.lowercase())
    }
}
