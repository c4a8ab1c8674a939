/*
 * Base operation whose status lives in a StateFlow that starts at Queued. execute moves it to
 * InProgress, runs the subclass's execute2, then publishes Completed or Failed, and turns any
 * thrown exception into Failed.
 */
package app.work

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class WorkOperation2 : IdWorkOperation() {
    private val statusFlow: MutableStateFlow<OperationStatus> =
        MutableStateFlow(OperationStatus.Queued)

    override val status: StateFlow<OperationStatus>
        get() = statusFlow

    /**
     * Overwrites the status with no transition check, so it can also replace a finished state.
     */
    override fun setStatus(status: OperationStatus) {
        statusFlow.value = status
    }

    override suspend fun execute() = try {
        statusFlow.emit(OperationStatus.InProgress)

        when (val r = execute2()) {
            is WorkResult.Failure -> statusFlow.emit(OperationStatus.Failed(r.data))
            is WorkResult.Success -> statusFlow.emit(OperationStatus.Completed(r.data))
        }
    } catch (e: Throwable) {
        statusFlow.emit(OperationStatus.Failed(WorkResultData(e)))
    }

    protected abstract suspend fun execute2(): WorkResult
}
