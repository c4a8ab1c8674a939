/*
 * Declares the single dispatch-failure log record: code 3700 at ERROR level for the STATE
 * component, exposed through LogRecord with its constant name as the tag.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class DispatchError(
    message: String,
    number: Int,
    levels: LogLevel,
    components: Component
) : LogRecord {
    DISPATCH_ERROR(
        message = "An error occurred while dispatching.",
        number = 3700,
        levels = LogLevel.ERROR,
        components = Component.STATE
    );

    override val tag = name
    override val message = message
    override val level = levels
    override val component = components
    override val number = number

    /**
     * trimIndent drops the leading newline, the blank last line and the shared indent, yielding
     * "DispatchError: {", then the indented code and i18nKey lines, then "}".
     */
    override fun toString(): String {
        return """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
    }
}
