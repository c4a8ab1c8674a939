/*
 * Provides the ADMIN_UI error records for failed workspace fetches, one plain and one with a %s
 * slot for the status code. Template, code, level and component reach LogRecord through getters
 * over private fields.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

/**
 *
 * This class holds status codes, messages, etc. relevant to interactions with the
 * API endpoints that fetch workspaces
 */
enum class WorkspaceFetchLog(
    private val logMessage: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component
) : LogRecord {

    HTTP_FETCH_ERROR("There was an error fetching workspaces.", 10000, LogLevel.ERROR, Component.ADMIN_UI),
    /**
     * Differs from HTTP_FETCH_ERROR only by the status code slot and by number, 10001 against
     * 10000.
     */
    HTTP_FETCH_ERROR_WITH_CODE("There was an error fetching workspaces. Status Code: %s", 10001, LogLevel.ERROR, Component.ADMIN_UI);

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
     * Yields "WorkspaceFetchLog: {", indented code and i18nKey lines, and a closing brace, e.g.
     * code: 10001 and i18nKey: HTTP_FETCH_ERROR_WITH_CODE.
     */
    override fun toString(): String {
        return """
        ${WorkspaceFetchLog::class.java.simpleName}: {
            code: $code,
            i18nKey: ${name}
        }
    """.trimIndent()
    }

}
