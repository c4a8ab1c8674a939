@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.analytics.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = InteractionMapResponseObject.Serializer::class)
data class InteractionMapResponseObject(

    val interactions: List<InteractionRegexObject>? = null,
    val statusCode: String? = null

) {

    /**
     * Bitmask constructor used by deserialize. Bit 1 marks interactions as seen and bit 2 marks
     * statusCode. A field whose bit is clear becomes null whatever value is passed, so seen0 = 2
     * keeps statusCode and drops interactions.
     */
    constructor(
        seen0: Int,
        interactions: List<InteractionRegexObject>?,
        statusCode: String?,
        serializationConstructorMarker: SerializationConstructorMarker?
    ) : this(
        if ((seen0 and 1) == 0) null else interactions,
        if ((seen0 and 2) == 0) null else statusCode
    ) {
        // No element is required, so the required mask is 0
        if ((seen0 and 0) != 0) {
            throwMissingFieldException(seen0, 0, Serializer.descriptor)
        }
    }

    companion object {
        fun serializer(): KSerializer<InteractionMapResponseObject> = Serializer

        @JvmStatic
        fun writeSelf(self: InteractionMapResponseObject, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            val f0 = self.interactions
            // Null is the default, so a null field is written only when the encoder asks for
            // defaults; otherwise its key is left out.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || f0 != null) output.encodeNullableSerializableElement(serialDesc, 0, ArrayListSerializer(InteractionRegexObject.Serializer), f0)
            val f1 = self.statusCode
            if (output.shouldEncodeElementDefault(serialDesc, 1) || f1 != null) output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer, f1)
        }
    }

    object Serializer : GeneratedSerializer<InteractionMapResponseObject> {

        /**
         * Element order fixes indices 0 and 1, which writeSelf, deserialize and the bitmask all
         * rely on. Both elements are optional, so an empty object decodes to two nulls.
         */
        override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("r8.w", this, 2).apply {
                addElement("interactions", isOptional = true)
                addElement("statusCode",     isOptional = true)
            }

        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            ArrayListSerializer(InteractionRegexObject.Serializer).nullable,
            StringSerializer.nullable
        )

        override fun deserialize(decoder: Decoder): InteractionMapResponseObject {
            var bitMask0 = 0
            var f0: List<InteractionRegexObject>? = null
            var f1: String? = null
            val input = decoder.beginStructure(descriptor)
            // In sequential mode every element is read once, in index order, with no earlier
            // value.
            if (input.decodeSequentially()) {
                f0 = input.decodeNullableSerializableElement(descriptor, 0, ArrayListSerializer(InteractionRegexObject.Serializer), null).also { bitMask0 = bitMask0 or 1 }
                f1 = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, null).also { bitMask0 = bitMask0 or 2 }
            } else {
                var busy = true
                while (busy) {
                    when (val i = input.decodeElementIndex(descriptor)) {
                        CompositeDecoder.DECODE_DONE -> busy = false
                        // The value read so far is passed back in, so a key that appears twice
                        // reaches the decoder with its previous value.
                        0 -> f0 = input.decodeNullableSerializableElement(descriptor, 0, ArrayListSerializer(InteractionRegexObject.Serializer), f0).also { bitMask0 = bitMask0 or 1 }
                        1 -> f1 = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, f1).also { bitMask0 = bitMask0 or 2 }
                        else -> throw UnknownFieldException(i)
                    }
                }
            }
            input.endStructure(descriptor)
            // The marker is null. bitMask0 alone decides which fields keep their decoded values.
            return InteractionMapResponseObject(bitMask0, f0, f1, null)
        }

        @Suppress("DEPRECATION")
        override fun serialize(encoder: Encoder, value: InteractionMapResponseObject) {
            val output = encoder.beginStructure(descriptor)
            writeSelf(value, output, descriptor)
            output.endStructure(descriptor)
        }
    }
}
