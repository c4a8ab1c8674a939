/*
 * Holds one LogRecord entry, code 2600 at ERROR level for the ADMIN_UI component. It exposes its
 * constant name as tag and its private code as number.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

// ADMIN_UI 26xx
enum class AdminViewError(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_UPDATING_VIEWS(
        "Error Updating Admin Views.",
        2600,
        LogLevel.ERROR,
        Component.ADMIN_UI
    );

    override val tag: String get() = name

    override val number: Int get() = code

    /**
     * Prints a three-field block without message or level, for example "AdminViewError: {" with
     * "code: 2600" indented four spaces.
     */
    override fun toString(): String {
        return """
        ${AdminViewError::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
    }
}
