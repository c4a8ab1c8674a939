/*
 * Defines the core log records, reachable both as CoreErrorCode and through the SystemErrorCode
 * alias. Unlike the enums that keep a private logMessage, message here is a constructor property
 * that overrides LogRecord directly, so it has no separate getter.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogLevel.DEBUG
import app.logging2.LogLevel.ERROR
import app.logging2.LogRecord

/** The core codes under the name some callers use. */
typealias SystemErrorCode = CoreErrorCode

/**
 * Codes here are negative, from -1 to -8, and are logged under Component.ANY. The other code enums
 * use positive values.
 */
enum class CoreErrorCode(override val message: String,
                         private val code: Int,
                         private val levels: LogLevel,
                         private val components: Component) : LogRecord {

    /**
     * This is the only DEBUG entry. Its template takes two %s values, the class first and then the
     * method.
     */
    METHOD_NOT_SUPPORTED("Class: %s, Method: %s Not supported.", -1, DEBUG, Component.ANY),
    ERROR_GENERIC("An Error occurred.", -2, ERROR, Component.ANY),
    ERROR_DATA_SOURCE("A Datasource Error occurred.", -3, ERROR, Component.ANY),
    ERROR_SERVICE_NOT_FOUND("Requested service, %s, but the service could not be found", -4, ERROR, Component.ANY),
    ERROR_FETCHING_INTERACTION_CONFIGURATION("An error occurred fetching interaction configuration.", -5, ERROR, Component.ANY),
    ERROR_FETCHING_INTERACTION_CONFIGURATION_HTTP_CODE("An error occurred fetching interaction configuration. HTTP Code: %s", -6, ERROR, Component.ANY),
    ERROR_UPSERTING_INTERACTION_CONFIGURATION_HTTP_CODE("An error occurred upserting interaction configuration. HTTP Code: %s", -7, ERROR, Component.ANY),
    /**
     * This entry ends with the semicolon because members follow, so a new constant must go before
     * it and take over the semicolon.
     */
    ILLEGAL_UPDATE_INTERACTION_CONFIGURATION("Attempted to update interaction configuration %s but null was provided for a configuration.", -8, ERROR, Component.ANY);

    override val tag: String get() = name


    override val level: LogLevel get() = levels

    override val component: Component get() = components

    override val number: Int get() = code

    /**
     * Prints the simple class name, so ERROR_GENERIC becomes CoreErrorCode: { with code: -2, and
     * i18nKey: ERROR_GENERIC on the lines below it, once trimIndent strips the shared indent.
     */
    override fun toString() = """
        ${CoreErrorCode::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
}
