package app.designtime2

import app.logging2.LogRecord

/**
 * What the admin-mode view managers epic emits: an update of the views begins, then it ends with
 * the views attached ([Success]), destroyed ([Completed]) or failed ([Error]).
 */
sealed class InteractionResult {
    object ActivityTypeSelection : InteractionResult()
    object Success : InteractionResult()
    object Completed : InteractionResult()
    data class Error(val code: LogRecord, val throwable: Throwable? = null) : InteractionResult()
}
