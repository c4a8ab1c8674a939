package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 * Interaction request codes (INTERACTION 34xx).
 */
enum class RequestErrorCode(
    override val message: String,
    override val number: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_MISSING_PROPERTIES_REQUEST(
        "The interaction request has no properties.",
        3400,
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
