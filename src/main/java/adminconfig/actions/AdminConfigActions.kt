package adminconfig.actions

import adminconfig.epics.LogFileState

/**
 * Actions of the admin configuration screen.
 */
object AdminConfigActions {
    /** Resets the admin configuration: logging to file off. */
    fun reset(): Any = LogFileState.LogEnabled(false)
}
