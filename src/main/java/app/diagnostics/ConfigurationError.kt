/*
 * Holds one LogRecord entry, ERROR_BINDING, code 14000 at ERROR level for the CONFIGURATION
 * component, exposing its name as tag and its code as number.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

// CONFIGURATION 14xxx
enum class ConfigurationError(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    ERROR_BINDING(
        "Could not bind phone configuration to state.",
        14000,
        LogLevel.ERROR,
        Component.CONFIGURATION
    );

    override val tag: String get() = name

    override val number: Int get() = code

    /**
     * Builds one line that includes the message, unlike the sibling enums, giving
     * "ConfigurationError: {message='Could not bind phone configuration to state.', code=14000,
     * i18nKey='ERROR_BINDING'}".
     */
    override fun toString(): String {
        return ConfigurationError::class.java.simpleName + ": {" +
                "message='" + message + '\'' +
                ", code=" + code +
                ", i18nKey='" + name + '\'' +
                '}'
    }
}
