/*
 * Records failures in converting a URL: into interaction request properties at ERROR level under
 * INTERACTION, or into an interaction string at WARN level under AUTOMATIC.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class UrlConversionLog(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    private val components: Component
): LogRecord {

    ERROR_CONVERTING_URL_TO_PROPERTIES(
        "There was an error attempting to convert URL query params to Interaction Request Properties.",
        3100,
        LogLevel.ERROR,
        Component.INTERACTION
    ),
    ERROR_CONVERTING_URL_TO_INTERACTION_STRING("There was an error attempting to convert URL to an interaction string", 3101, LogLevel.WARN, Component.AUTOMATIC)
    ;

    override val tag: String
        get() = name

    override val component: Component
        get() = components

    override val number: Int
        get() = code

    /**
     * Prints the class name, code and constant name in an indented brace block, e.g. code: 3101
     * with i18nKey: ERROR_CONVERTING_URL_TO_INTERACTION_STRING. The message is not included.
     */
    override fun toString(): String {
        return """
        ${UrlConversionLog::class.java.simpleName}: {
            code: $code,
            i18nKey: ${name}
        }
    """.trimIndent()
    }

}
