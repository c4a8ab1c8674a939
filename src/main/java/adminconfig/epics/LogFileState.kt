/*
 * Lists the states the log-to-file handling can report, from idle and loading to a loaded result
 * or one of several failures.
 */
package adminconfig.epics

import app.logging2.LogRecord

sealed class LogFileState {
    object Idle : LogFileState()

    data class SetDirectoryPathFailure(
        val systemCode: LogRecord,
        val throwable: Throwable?
    ) : LogFileState()

    data class UpdateLogFileDirectory(
        val path: String
    ) : LogFileState()

    object Loading : LogFileState()

    /**
     * Unlike the other failure states, systemCode may be null here.
     */
    data class LoadLogToFileFailure(
        val systemCode: LogRecord?,
        val throwable: Throwable?
    ) : LogFileState()

    object Stopped : LogFileState()

    /**
     * A plain class, not a data class, so two LogEnabled(true) instances compare unequal and are
     * not structurally equal.
     */
    class LogEnabled(
        val enabled: Boolean
    ) : LogFileState()

    /**
     * When the settings are unavailable, this holds false and null rather than becoming a failure
     * state.
     */
    data class LoadLogToFileSuccess(
        val logEnabled: Boolean,
        val directory: String?
    ) : LogFileState()

    data class PersistLogToFileFailure(
        val systemCode: LogRecord,
        val throwable: Throwable?
    ) : LogFileState()

    object Unknown : LogFileState()
}
