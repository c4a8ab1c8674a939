/*
 * Holds the NETWORKING error records for HTTP client setup failures. The level comes straight from
 * the constructor as the LogRecord override, while message, component and number go through
 * getters over private fields.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class HttpClientLog(
    private val logMessage: String,
    private val code: Int,
    override val level: LogLevel,
    private val components: Component,
) : LogRecord {


    ERROR_GETTING_INSTANCE("There was an error retrieving an instance for HttpClient.", 400, LogLevel.ERROR, Component.NETWORKING),
    ERROR_GETTING_BASIC_CREDENTIALS("There was an error getting Basic Credentials value for a user/pass.", 401, LogLevel.ERROR, Component.NETWORKING);

    override val tag: String
        get() = this.name

    override val message: String
        get() = logMessage

    override val component: Component
        get() = components

    override val number: Int
        get() = code

    /**
     * ::class.simpleName yields "HttpClientLog", the same name the Java class would give, and only
     * the code and constant name are printed.
     */
    override fun toString(): String {
        return """
        ${HttpClientLog::class.simpleName}: {
            code: $code,
            i18nKey: ${name}
        }
    """.trimIndent()
    }

}
