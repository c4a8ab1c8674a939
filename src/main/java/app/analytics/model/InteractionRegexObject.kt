@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.analytics.model

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.InlineClassDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlin.jvm.JvmInline

@Serializable(with = InteractionRegexObject.Serializer::class)
@JvmInline
value class InteractionRegexObject(val value: String) {

    companion object { fun serializer(): KSerializer<InteractionRegexObject> = Serializer }

    object Serializer : GeneratedSerializer<InteractionRegexObject> {

        override val descriptor: SerialDescriptor =
            InlineClassDescriptor("r8.y", this).apply {
                addElement("value", isOptional = false)
            }

        /**
         * The single child must match the descriptor's one element.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer)

        override fun deserialize(decoder: Decoder): InteractionRegexObject =
            InteractionRegexObject(decodeValue(decoder))

        override fun serialize(encoder: Encoder, value: InteractionRegexObject) {
            encodeValue(encoder, value.value)
        }

        /**
         * Any string is accepted here. Nothing in this class checks that the value compiles as a
         * pattern, so a bad one fails only where it is later used.
         */
        private fun decodeValue(decoder: Decoder): String =
            decoder.decodeInline(descriptor).decodeString()

        private fun encodeValue(encoder: Encoder, value: String) {
            encoder.encodeInline(descriptor)?.encodeString(value)
        }
    }
}
