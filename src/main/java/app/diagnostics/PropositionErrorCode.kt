/*
 * Defines the two proposition log records, both at ERROR under ADMIN_UI with codes 40001 and
 * 40002. The entries use named constructor arguments, and message overrides LogRecord directly
 * from the constructor.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogLevel.ERROR
import app.logging2.LogRecord

enum class PropositionErrorCode(
        override val message: String,
        private val code: Int,
        private val levels: LogLevel,
        private val components: Component
) : LogRecord {
    ERROR_RETRIEVING_PROPOSITION(
            message = "There was an error retrieving propositions.",
            code = 40001,
            levels = ERROR,
            components = Component.ADMIN_UI
    ),
    /**
     * The %s takes the name of the object that was null or missing.
     */
    ERROR_NULL_PROPOSITION_OBJECT(
            message = "%s was null or missing when attempting to open a proposition.",
            code = 40002,
            levels = ERROR,
            components = Component.ADMIN_UI
    ),
    /**
     * The semicolon closes the constant list before the members, so new entries go above it.
     */
    ;

    override val tag: String get() = name


    override val level: LogLevel get() = levels

    override val component: Component get() = components

    override val number: Int get() = code

    /**
     * After trimIndent, ERROR_RETRIEVING_PROPOSITION prints as PropositionErrorCode: { with code:
     * 40001, and the i18nKey line below it.
     */
    override fun toString() = """
        ${PropositionErrorCode::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
