/*
 * Holds one LogRecord entry, code 250000 at ERROR level for ADMIN_UI, raised for an invalid
 * interaction name, with its name as tag and its code as number.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

// ADMIN_UI 25xxxx
enum class InteractionNameError(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_INVALID_INTERACTION_NAME(
        "Invalid interaction name.", 
        250000,
        LogLevel.ERROR, 
        Component.ADMIN_UI
    );

    override val tag: String get() = name

    override val number: Int get() = code

    /**
     * trimIndent strips the shared indent, so the result reads "InteractionNameError: {", "code:
     * 250000", "i18nKey: ERROR_INVALID_INTERACTION_NAME", "}".
     */
    override fun toString(): String {
        return """
        ${InteractionNameError::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
    }
}
