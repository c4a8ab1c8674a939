package app.serialization

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer for [Nothing]. We have some types in our models which we did not intend to be serializable
 * which compile successfully in kotlin.
 *
 * Attempting to serialize or deserialize something of type [Nothing] throws a [SerializationException],
 * a violation of our contract (data classes that end up throwing if actually invoked), so we will be able
 * to catch and address it accordingly.
 */
internal object NothingSerializer : KSerializer<Nothing> {

    /**
     * Registered contextually in createJson, so any Nothing-typed property reaching serialization
     * surfaces here as an error.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("kotlin.Nothing")

    /**
     * Both directions always throw a SerializationException. No Nothing value can ever be produced
     * or written, so there is no other result to return.
     */
    override fun deserialize(decoder: Decoder): Nothing =
        throw SerializationException("Not serializable")

    override fun serialize(encoder: Encoder, value: Nothing) =
        throw SerializationException("Not serializable")
}
