@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.analytics.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.InlineClassDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * As an inline class, this encodes as a bare string rather than an object with a "value" key.
 */
@Serializable(with = StringIdObject2.StringIdObjectSerializer::class)
inline class StringIdObject2 constructor(val value: String) {

    object StringIdObjectSerializer : GeneratedSerializer<StringIdObject2> {
        /**
         * The single element is required, because the wrapped string has no default.
         */
        private val inlineDesc = InlineClassDescriptor("r8.q0", StringIdObjectSerializer).apply {
            addElement("value", false)
        }

        override fun serialize(encoder: Encoder, v: app.analytics.model.StringIdObject2) {
            val output = encoder.encodeInline(inlineDesc)
            if (output != null) output.encodeString(v.value)
        }

        override fun deserialize(decoder: Decoder): app.analytics.model.StringIdObject2 {
            return StringIdObject2(decoder.decodeInline(inlineDesc).decodeString())
        }

        override val descriptor: SerialDescriptor
            get() = inlineDesc

        override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(StringSerializer)
    }

    companion object {
        fun serializer(): KSerializer<app.analytics.model.StringIdObject2> {
            return StringIdObject2.StringIdObjectSerializer
        }
    }

    /**
     * Output shows the label "StringIdObject", not the class name, so logged values read that way.
     */
    override fun toString(): String = "StringIdObject(value=${value})"
}
