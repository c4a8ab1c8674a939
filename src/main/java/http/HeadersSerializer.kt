/*
 * Encodes Headers as a plain string-to-string map and decodes such a map back into a new Headers.
 */
package http

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object HeadersSerializer : KSerializer<Headers> {

    private val mapSerializer = MapSerializer(String.serializer(), String.serializer())
    /**
     * The descriptor keeps the map serializer's structure under its own serial name, so the
     * encoded form is shaped like an ordinary map.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("n7.c", mapSerializer.descriptor)

    override fun deserialize(decoder: Decoder): Headers {
        val map = decoder.decodeSerializableValue(mapSerializer)
        return Headers(map)
    }

    override fun serialize(encoder: Encoder, value: Headers) {
        // Headers itself implements Map, so it goes straight to the map serializer without
        // conversion.
        encoder.encodeSerializableValue(mapSerializer, value)
    }
}
