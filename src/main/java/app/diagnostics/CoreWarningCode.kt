package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Warnings of the SDK core (APP_INSTALL 17xx, after AppInstallError).
 */
enum class CoreWarningCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    APP_INSTALL_NOT_ALLOWED(
        "The app install interaction is not allowed by the current configuration.",
        1707,
        LogLevel.WARN,
        Component.APP_INSTALL
    );

    override val tag: String get() = name

    override fun toString(): String = """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
}
