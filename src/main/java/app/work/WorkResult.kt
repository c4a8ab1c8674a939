/*
 * Outcome of a worker run. Both variants wrap their value in WorkResultData and use the shared
 * empty instance when the value is null.
 */
package app.work

sealed class WorkResult {
    abstract val data: WorkResultData

    class Success(value: Any?) : WorkResult() {
        override val data: WorkResultData = value?.let { WorkResultData(it) } ?: WorkResultData.empty()
    }
    class Failure(value: Any?) : WorkResult() {
        override val data: WorkResultData = value?.let { WorkResultData(it) } ?: WorkResultData.empty()
    }
}
