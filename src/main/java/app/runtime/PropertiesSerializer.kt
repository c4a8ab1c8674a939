/*
 * Serializes Properties as a list of name/value Property records and rebuilds the map from that
 * list when decoding.
 */
package app.runtime

import com.zalbetia.mxo.internal.runtime.Properties
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object PropertiesSerializer : KSerializer<Properties> {
    private val itemSerializer: KSerializer<Property> = Property.serializer()
    private val listSerializer: KSerializer<List<Property>> = ListSerializer(itemSerializer)
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.zalbetia.mxo.internal.runtime.Properties")

    override fun deserialize(decoder: Decoder): Properties =
        Properties(decoder.decodeSerializableValue(listSerializer).associate { it.name to it.value })

    override fun serialize(encoder: Encoder, value: Properties) {
        encoder.encodeSerializableValue(
            listSerializer,
            value.entries.map { Property(name = it.key, value = it.value) })
    }
}
