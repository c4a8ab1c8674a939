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

@Serializable(with = InteractionSessionObject.Serializer::class)
@JvmInline
value class InteractionSessionObject(val value: String) {

    companion object { fun serializer(): KSerializer<InteractionSessionObject> = Serializer }

    object Serializer : GeneratedSerializer<InteractionSessionObject> {

        override val descriptor: SerialDescriptor =
            InlineClassDescriptor("r8.z", this).apply {
                addElement("value", isOptional = false)
            }

        /**
         * The single child must match the descriptor's one element and the string read in
         * decodeValue.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer)

        override fun deserialize(decoder: Decoder): InteractionSessionObject =
            InteractionSessionObject(decodeValue(decoder))

        override fun serialize(encoder: Encoder, value: InteractionSessionObject) {
            encodeValue(encoder, value.value)
        }

        /**
         * Any string is accepted, including an empty one. Nothing here checks its form or length.
         */
        private fun decodeValue(decoder: Decoder): String =
            decoder.decodeInline(descriptor).decodeString()

        private fun encodeValue(encoder: Encoder, value: String) {
            encoder.encodeInline(descriptor)?.encodeString(value)
        }
    }
}
