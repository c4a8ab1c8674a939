package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Security provider codes (NETWORKING 41xx).
 */
enum class SecurityErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    SECURITY_UPDATE_SSL_FAILURE(
        "There was an error updating the SSL security provider.",
        4100,
        LogLevel.ERROR,
        Component.NETWORKING
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
