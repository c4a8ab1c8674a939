/*
 * Defines WARN-level log records for failures to get or set a field, with codes 3000 to 3005, all
 * under the AUTOMATIC component. Each failure kind (class not found, field not found, access
 * refused) has a GET and a SET constant. The CLASS_NOT_FOUND templates take the field and then the
 * class through two %s slots; the others take only the field. Values reach LogRecord through the
 * overrides after the constants.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class FieldAccessError(
    message: String,
    number: Int,
    logLevel: LogLevel,
    component: Component
) : LogRecord {
    GET_FIELD_CLASS_NOT_FOUND(
        message = "Attempted to get a field, %s, for class %s but the class was not found!",
        number = 3000,
        logLevel = LogLevel.WARN,
        component = Component.AUTOMATIC
    ),

    GET_FIELD_NOT_FOUND(
        message = "Attempted to get a field, %s, but it could not be found!",
        number = 3001,
        logLevel = LogLevel.WARN,
        component = Component.AUTOMATIC
    ),

    SET_FIELD_CLASS_NOT_FOUND(
        message = "Attempted to set a field, %s, for class %s but the class was not found!",
        number = 3002,
        logLevel = LogLevel.WARN,
        component = Component.AUTOMATIC
    ),

    SET_FIELD_NOT_FOUND(
        message = "Attempted to set a field, %s, but it could not be found!",
        number = 3003,
        logLevel = LogLevel.WARN,
        component = Component.AUTOMATIC
    ),

    GET_FIELD_ILLEGAL_ACCESS(
        message = "Attempted to get a field, %s, but it could not be accessed!",
        number = 3004,
        logLevel = LogLevel.WARN,
        component = Component.AUTOMATIC
    ),

    SET_FIELD_ILLEGAL_ACCESS(
        message = "Attempted to set a field, %s, but it could not be accessed!",
        number = 3005,
        logLevel = LogLevel.WARN,
        component = Component.AUTOMATIC
    );

    override val tag = name
    override val message = message
    /**
     * The constructor parameter here is logLevel, exposed as level. The component parameter shares
     * its property's name, so the initializer on the next line reads the parameter, not the
     * property itself.
     */
    override val level = logLevel
    override val component = component
    override val number = number

    override fun toString(): String {
        return """
        ${this::class.java.simpleName}: {
            code: $number,
            i18nKey: $name
        }
    """.trimIndent()
    }
}
