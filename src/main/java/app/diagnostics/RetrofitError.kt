/*
 * Holds the NETWORKING log records for creating and configuring Retrofit HTTP services and for
 * Retrofit2 errors, with codes 1200 to 1202 at ERROR level and no %s slots. Constructor values
 * reach LogRecord through the overrides, and toString prints a multi-line block of code and
 * i18nKey.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class RetrofitError(
    message: String,
    number: Int,
    levels: LogLevel,
    components: Component
) : LogRecord {

    ERROR_CREATING_SERVICE(
        message = "Error creating a retrofit HTTP API service.",
        number = 1200,
        levels = LogLevel.ERROR,
        components = Component.NETWORKING
    ),

    RETROFIT2_ERROR(
        message = "A retrofit2 error occurred.",
        number = 1201,
        levels = LogLevel.ERROR,
        components = Component.NETWORKING
    ),

    MISSING_THINSTANCE(
        message = "Missing Thinstance to configure retrofit.",
        number = 1202,
        levels = LogLevel.ERROR,
        components = Component.NETWORKING
    );

    override val tag = name
    override val message = message
    override val level = levels
    override val component = components
    override val number = number

    /**
     * RETROFIT2_ERROR, for instance, prints "RetrofitError: {", "    code: 1201,", "    i18nKey:
     * RETROFIT2_ERROR", "}" on four lines.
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
