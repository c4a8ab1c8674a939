/*
 * Enumerates file-logging failures as LogRecord entries, all at ERROR level for the FILELOGGING
 * component, with private codes numbered in order from 1800 to 1810. The failures cover persisting
 * and loading the file-logging setting, feeding the SDK file logger, handling the log directory
 * and files, and sharing logs. Callers pass an entry to the logging layer, which reads tag and
 * number through LogRecord.
 */
package app.diagnostics

import app.logging2.Component
import app.logging2.LogLevel
import app.logging2.LogRecord

enum class FileLoggingError(
    override val message: String,
    private val code: Int,
    override val level: LogLevel,
    override val component: Component
) : LogRecord {
    PERSIST_LOG_TO_FILE_FAILURE(
        "There was an error persisting 'enable file logging'",
        1800,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    LOAD_LOG_TO_FILE_FAILURE(
        "There was an error loading 'enable file logging'",
        1801,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    ENABLE_LOG_TO_FILE_LOGGER_ERROR(
        "There was an error trying to enable the SDK file logger",
        1802,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    ERROR_OFFERING_MESSAGE(
        "There was an error trying to send a message to the sdk file logger",
        1803,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    /**
     * Its message carries no placeholder, so details of the thrown exception must travel outside
     * the message text.
     */
    UNHANDLED_EXCEPTION_THROWN(
        "An Unhandled exception has been thrown",
        1804,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    LOG_FILE_DIRECTORY_ERROR(
        "There was an error with the log file directory",
        1805,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    /**
     * This entry and the next each have one %s slot, which the caller must fill with the file
     * concerned.
     */
    LOG_FILE_WAS_NULL(
        "A log file %s was null",
        1806,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    LOG_FILE_WRITER_WAS_NULL(
        "The log file %s writer was null",
        1807,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    ERROR_OPENING_ACTIVITY(
        "There was an error opening admin config activity.",
        1808,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    ERROR_SHARING_LOGS(
        "There was an error sharing logs.",
        1809,
        LogLevel.ERROR, Component.FILELOGGING
    ),
    LOG_FILE_CREATION_ERROR(
        "There was an error creating the new log file.",
        1810,
        LogLevel.ERROR, Component.FILELOGGING
    );

    override val tag: String get() = name

    override val number: Int get() = code

    /**
     * Prints the class name, code and constant name, for example "code: 1806" and "i18nKey:
     * LOG_FILE_WAS_NULL" indented four spaces inside braces.
     */
    override fun toString(): String {
        return """
        ${FileLoggingError::class.java.simpleName}: {
            code: $code,
            i18nKey: $name
        }
    """.trimIndent()
    }
}
