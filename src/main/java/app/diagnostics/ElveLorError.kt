/*
 * Lists the ADMIN_UI log records for retrieving, creating and deleting customer attributes, plus
 * two lookup failures, all at ERROR level with codes 36001 to 36010. Most operations come in a
 * pair: a plain message and an _HTTP_CODE variant whose template adds an HTTP code through one %s
 * slot. Constructor parameters feed the LogRecord overrides after the constants, and toString
 * renders a multi-line block keyed by the constant name.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class ElveLorError(
    message: String,
    number: Int,
    levels: LogLevel,
    components: Component
) : LogRecord {

    ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE(
        message = "There was an error retrieving a customer attribute.",
        number = 36001,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE_HTTP_CODE(
        message = "There was an error retrieving a customer attribute. HTTP Code: %s",
        number = 36002,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES(
        message = "There was an error retrieving a customer attributes.",
        number = 36003,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES_HTTP_CODE(
        message = "There was an error retrieving a customer attributes. HTTP Code: %s",
        number = 36004,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_CREATING_CUSTOMER_ATTRIBUTE(
        message = "There was an error creating a customer attribute.",
        number = 36005,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_CREATING_CUSTOMER_ATTRIBUTE_HTTP_CODE(
        message = "There was an error creating a customer attribute. HTTP Code: %s",
        number = 36006,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_DELETING_CUSTOMER_ATTRIBUTE(
        message = "There was an error deleting a customer attribute.",
        number = 36007,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    ERROR_DELETING_CUSTOMER_ATTRIBUTE_HTTP_CODE(
        message = "There was an error deleting a customer attribute. HTTP Code: %s",
        number = 36008,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    /**
     * Here the %s stands at the start of the message, naming the object that was null or missing.
     */
    ERROR_NULL_CUSTOMER_ATTRIBUTE_CONFIGURATION_OBJECT(
        message = "%s was null or missing when attempting to open a customer attribute configuration.",
        number = 36009,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    ),

    /**
     * The %s slot takes the attribute Id that was looked up.
     */
    EXISTING_CUSTOMER_ATTRIBUTE_NOT_FOUND(
        message = "Customer Attribute with Id %s was not found.",
        number = 36010,
        levels = LogLevel.ERROR,
        components = Component.ADMIN_UI
    );


    /**
     * Both the tag and the i18nKey printed by toString come from name, so renaming a constant
     * changes both.
     */
    override val tag = name
    override val message = message
    override val level = levels
    override val component = components
    override val number = number

    /**
     * trimIndent strips the leading newline, the blank final line and the eight-space common
     * indent. As a result, ERROR_DELETING_CUSTOMER_ATTRIBUTE prints on four lines: "ElveLorError:
     * {", "    code: 36007,", "    i18nKey: ERROR_DELETING_CUSTOMER_ATTRIBUTE", "}".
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
