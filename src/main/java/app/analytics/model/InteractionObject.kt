@file:OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.analytics.model

import app.serialization.UriSerializer
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.InlineClassDescriptor
import java.net.URI
import kotlin.jvm.JvmInline

@Serializable(with = InteractionObject.Serializer::class)
@JvmInline
value class InteractionObject(val value: URI) {

    companion object { fun serializer(): KSerializer<InteractionObject> = Serializer }

    object Serializer : GeneratedSerializer<InteractionObject> {

        /**
         * An inline descriptor makes the wrapper encode as the bare URI rather than as an object
         * with a "value" key.
         */
        override val descriptor: SerialDescriptor = InlineClassDescriptor("r8.x", this).apply {
            addElement("value", isOptional = false)
        }

        /**
         * The single child must match the descriptor's one element.
         */
        override fun childSerializers(): Array<KSerializer<*>> = arrayOf(UriSerializer)

        override fun deserialize(decoder: Decoder): InteractionObject =
            InteractionObject(decodeValue(decoder))

        override fun serialize(encoder: Encoder, value: InteractionObject) {
            encodeValue(encoder, value.value)
        }

        /**
         * The URI is read through UriSerializer, so any parse failure comes from that serializer
         * and not from this class.
         */
        private fun decodeValue(decoder: Decoder): URI =
            decoder.decodeInline(descriptor).decodeSerializableValue(UriSerializer)

        private fun encodeValue(encoder: Encoder, value: URI) {
            encoder.encodeInline(descriptor)?.encodeSerializableValue(UriSerializer, value)
        }
    }
}
