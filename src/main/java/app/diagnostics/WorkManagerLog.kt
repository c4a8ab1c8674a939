/*
 * Defines the AUTOMATIC component's records for work request handling, with six ERROR failures and
 * two VERBOSE general lines. Each constant exposes its template, code, level and component through
 * LogRecord getters over private fields, with the constant name as tag.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class WorkManagerLog(
    private val logMessage: String,
    private val code: Int,
    private val levels: LogLevel,
    private val components: Component,
) : LogRecord {

    /**
     * Most failure templates open with a %s prefix before the text, while SET_STATUS_FAILURE puts
     * its slot at the end.
     */
    ENQUEUE_FAILURE("%s: Error enqueueing work request.", 3900, LogLevel.ERROR, Component.AUTOMATIC),
    SEND_FAILURE("%s: Error sending work request.", 3901, LogLevel.ERROR, Component.AUTOMATIC),
    ADD_FAILURE("%s: Error adding work request.", 3902, LogLevel.ERROR, Component.AUTOMATIC),
    SET_STATUS_FAILURE("Error setting work status. %s", 3903, LogLevel.ERROR, Component.AUTOMATIC),
    OFFER_FAILURE("%s: Error offering work.", 3904, LogLevel.ERROR, Component.AUTOMATIC),
    PROCESS_FAILURE("%s: Error processing work.", 3905, LogLevel.ERROR, Component.AUTOMATIC),
    /**
     * WORK_MANAGER_LOG and PROCESSOR_LOG share the same template and level and differ only in code
     * and name, so only the tag or number tells their lines apart.
     */
    WORK_MANAGER_LOG("WorkManager %s", 3906, LogLevel.VERBOSE, Component.AUTOMATIC),
    PROCESSOR_LOG("WorkManager %s", 3907, LogLevel.VERBOSE, Component.AUTOMATIC);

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
     * trimIndent drops the blank outer lines, e.g. ENQUEUE_FAILURE prints "WorkManagerLog: {",
     * indented code 3900 and i18nKey lines, then "}".
     */
    override fun toString(): String {
        return """
        ${WorkManagerLog::class.java.simpleName}: {
            code: $code,
            i18nKey: ${name}
        }
    """.trimIndent()
    }

}
