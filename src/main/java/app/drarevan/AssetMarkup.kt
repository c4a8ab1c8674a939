package app.drarevan

import app.diagnostics.ErrorCode
import app.util.MxoException
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json

/**
 * This appears under the "content" key as a plain string, with no wrapper object: [value] is that
 * string. [fromJson] reads the markup types that the string names by its "type" field.
 */
@Serializable(with = AssetMarkup.ContentSerializer::class)
public sealed class AssetMarkup {
    abstract fun getTypeName(): String?

    /** The markup as it was sent; the types read by [fromJson] keep no text. */
    open val value: String get() = ""

    object EmptyAssetMarkup : AssetMarkup() {
        override fun getTypeName(): String? = null
    }

    /** Markup kept as the plain string it came as. */
    class Content(override val value: String) : AssetMarkup() {
        override fun getTypeName(): String? = null
    }

    /** Reads and writes the markup as the plain string under "content". */
    internal object ContentSerializer : KSerializer<AssetMarkup> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("app.drarevan.AssetMarkup", PrimitiveKind.STRING)

        override fun deserialize(decoder: Decoder): AssetMarkup = Content(decoder.decodeString())

        override fun serialize(encoder: Encoder, value: AssetMarkup) = encoder.encodeString(value.value)
    }

    companion object {
        /**
         * Any case, optional whitespace around the colon, and a value only needing to start with
         * "mini-".
         */
        private val miniRegex = Regex(
            """"type"(\s+)?:(\s+)?"mini-""",
            RegexOption.IGNORE_CASE
        )

        private val fullRegex = Regex(
            """"type"(\s+)?:(\s+)?"full"""",
            RegexOption.IGNORE_CASE
        )

        // The markup type is picked from its JSON "type" field; unknown types give null.
        fun fromJson(jsonFormat: Json, assetMarkup: String): AssetMarkup? =
            runCatching {
                when {
                    // Empty input is EmptyAssetMarkup, not the null given for unrecognised types.
                    assetMarkup.isEmpty() ->
                        EmptyAssetMarkup

                    // The regex searches the whole string, so a nested "type" can match. Mini is
                    // checked before full.
                    assetMarkup.contains(miniRegex) ->
                        jsonFormat.decodeFromString<DrareVanMiniNotificationAssetMarkup>(
                            assetMarkup
                        )

                    assetMarkup.contains(fullRegex) ->
                        jsonFormat.decodeFromString<DrareVanFullScreenAssetMarkup>(
                            assetMarkup
                        )
                    else -> null
                }
            }.getOrElse {
                // Decode failures are rethrown wrapped, never returned as null.
                throw MxoException(
                    it,
                    ErrorCode.ERROR_CONVERTING_OPTIMIZATION_STRING_TO_KNOWN_TYPE
                )
            }
    }
}
