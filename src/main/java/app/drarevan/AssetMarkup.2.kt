package app.drarevan

import app.diagnostics.ErrorCode
import app.util.MxoException
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@Serializable
public sealed class AssetMarkup {
    abstract val typeName: String?

    object EmptyAssetMarkup : AssetMarkup() {
        override val typeName: String? = null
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
        fun parse(jsonFormat: Json, assetMarkup: String): AssetMarkup? =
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
