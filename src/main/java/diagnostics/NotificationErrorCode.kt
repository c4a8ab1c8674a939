package diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Legacy notification codes (INTERACTION 321x, after DiagnosticCode).
 */
enum class NotificationErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    NOTIFICATION_NO_ACTIVITY_FOUND(
        "No activity was found to show the notification.",
        3210,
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
