/*
 * Defines the log records for failed proposition fetches, codes 23000 and 23001, both at ERROR
 * under ADMIN_UI. The private logMessage reaches callers only through the message getter, and the
 * other fields work the same way.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogLevel.ERROR
import app.logging2.LogRecord

enum class PropositionFetchErrorCode(
        private val logMessage: String,
        private val code: Int,
        private val levels: LogLevel,
        private val components: Component
) : LogRecord {

    ERROR_GETTING_PROPOSITIONS(
            logMessage = "An error occurred getting propositions.",
            code = 23000,
            levels = ERROR,
            components = Component.ADMIN_UI
    ),

    /**
     * This variant differs from the one above only by its code and the trailing %s that takes the
     * HTTP code.
     */
    ERROR_GETTING_PROPOSITIONS_HTTP_CODE(
            logMessage = "An error occurred getting propositions. HTTP Code: %s",
            code = 23001,
            levels = ERROR,
            components = Component.ADMIN_UI
    ),
    ;

    override val tag: String get() = name

    override val message: String get() = logMessage

    override val level: LogLevel get() = levels

    override val component: Component get() = components

    /**
     * number is the constructor code, for example 23001 for ERROR_GETTING_PROPOSITIONS_HTTP_CODE.
     * toString prints the same value.
     */
    override val number: Int get() = code

    override fun toString() = """
        ${PropositionFetchErrorCode::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
