package diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Legacy notification codes (INTERACTION 32xx).
 */
enum class DiagnosticCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    NULL_CONTEXT(
        "The notification has no context.",
        3200,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    OPEN_URL_NULL_RESPONSE(
        "The notification response to open a URL was null.",
        3201,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    MISSING_TARGET_URL(
        "The notification choice %s has no target URL.",
        3202,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    NO_DEFAULT_POSITIVE_RESPONSE_FROM_SERVER(
        "The server sent no default positive response for the notification.",
        3203,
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
