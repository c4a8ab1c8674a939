package diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * SDK start codes (ANY 1xx).
 */
enum class InitializationCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    MXO_INITIALIZED(
        "The MXO SDK is initialized.",
        100,
        LogLevel.INFO,
        Component.ANY
    ),
    NO_APPLICATION_CONTEXT_FOUND(
        "No application context was found; the MXO SDK is not initialized.",
        101,
        LogLevel.ERROR,
        Component.ANY
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
