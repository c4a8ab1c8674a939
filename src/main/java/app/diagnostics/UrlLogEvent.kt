package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * URL and opt-out codes (INTERACTION 19xx). The success codes take the opt-out flag and the
 * city/country detection flag.
 */
enum class UrlLogEvent(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_GET_URL_OR_URI(
        "There was an error getting the URL or URI.",
        1900,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    OPTED_OUT(
        "The interaction was not sent because the customer has opted out of tracking.",
        1901,
        LogLevel.WARN,
        Component.INTERACTION
    ),
    GET_OPT_OUT_SUCCESS(
        "Opt out loaded. Opted out: %s, city/country detection: %s",
        1902,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    SET_OPT_OUT_SUCCESS(
        "Opt out set. Opted out: %s, city/country detection: %s",
        1903,
        LogLevel.DEBUG,
        Component.INTERACTION
    ),
    LOAD_OPT_OUT_FAILURE(
        "There was an error loading the opt out configuration.",
        1904,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    SAVE_OPT_OUT_FAILURE(
        "There was an error saving the opt out configuration.",
        1905,
        LogLevel.ERROR,
        Component.INTERACTION
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
