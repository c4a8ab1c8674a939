/*
 * Lists response targets, each with a wire string. Text maps to a target by that string, with
 * UNKNOWN as the fallback.
 */
package app.drarevan

import kotlinx.serialization.Serializable

@Serializable
public enum class ResponseTarget(public val value: String) {
    IN_APP("in_app"),

    EXTERNAL("external"),

    MXO_CONTEXT("one"),

    UNKNOWN("unknown")
    ;

    public companion object {
        /**
         * Matches the lowercased input against each wire value, not the name, so "EXTERNAL" gives
         * EXTERNAL, but "mxo_context" gives UNKNOWN.
         */
        public fun fromValue(str: String?): ResponseTarget = runCatching {
            str?.lowercase()?.let { lower ->
                values().firstOrNull { it.value == lower }
            } ?: UNKNOWN
        }.getOrElse { UNKNOWN }
    }
}
