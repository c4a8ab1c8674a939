/*
 * Lists response sentiments and maps free text to one, with UNKNOWN as the fallback.
 */
package app.drarevan

public enum class ResponseSentiment {
    POSITIVE,
    NEUTRAL,
    NEGATIVE,
    UNKNOWN
    ;

    companion object {
        /**
         * Compares lowercased input with lowercased names, so "Positive" gives POSITIVE, while
         * "pos" or null give UNKNOWN.
         */
        fun fromString(str: String?): ResponseSentiment = runCatching {
            str?.lowercase()?.let { lower ->
                values()
                    .firstOrNull { it.name.lowercase() == lower }
            } ?: UNKNOWN
        } .getOrElse { UNKNOWN }
    }
}
