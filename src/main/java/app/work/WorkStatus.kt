/*
 * Helpers that wrap a throwable in a Failed status and set a status without letting setter
 * failures escape.
 */
package app.work

import app.diagnostics.WorkManagerLog
import app.logging2.Logger2

fun Throwable.fromThrowable(): OperationStatus {
    return OperationStatus.Failed(WorkResultData(this))
}

fun WorkOperation.setStatusSafely(logger: Logger2, status: OperationStatus): WorkOperation {
    kotlin.runCatching {
        this.setStatus(status)
    }.onFailure {
        logger.log(WorkManagerLog.SET_STATUS_FAILURE, it, id)
    }
    // Returns the receiver, so enqueue can return the operation directly.
    return this
}
