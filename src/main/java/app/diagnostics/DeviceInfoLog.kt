/*
 * Defines the records for failures while collecting device information, both under the INTERACTION
 * component, and exposes each constant's template, code, level and component through LogRecord,
 * with the constant name as tag.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 *
 * Logs relevant to the gathering of device information
 */
enum class DeviceInfoLog(
    private val logMessage: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component
) : LogRecord {

    ERROR_RETRIEVING_DEVICE_INFO("There was an error retrieving device information: %s", 1600, LogLevel.ERROR, Component.INTERACTION),
    DEVICE_INFO_CONTEXT_NULL("No context available to retrieve device info.", 1601, LogLevel.WARN, Component.INTERACTION);
    override val tag: String
        get() = name

    override val message: String
        get() = logMessage

    override val level: LogLevel
        get() = levels

    override val component: Component
        get() = components

    override val number: Int
        get() = code

    /**
     * trimIndent runs after interpolation and drops the blank outer lines, so
     * ERROR_RETRIEVING_DEVICE_INFO prints "DeviceInfoLog: {", indented "code: 1600," and i18nKey
     * lines, then "}"; the message is left out.
     */
    override fun toString(): String {
        return """
        ${DeviceInfoLog::class.java.simpleName}: {
            code: $code,
            i18nKey: ${name}
        }
    """.trimIndent()
    }

}
