package app.dialog2

import app.logging2.LogRecord

/**
 * Defines the Dialog actions
 */
sealed class DialogAction {
    /**
     * Defines the display parameters for a [DialogAction]
     */
    data class DialogShow(
        val systemCode: LogRecord? = null,
        val throwable: Throwable? = null,
        val onPositiveAction: (() -> Unit)? = null,
        val onNegativeAction: (() -> Unit)? = null,
    ) : DialogAction()
}
