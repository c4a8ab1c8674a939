/*
 * Fetches an interaction map by running a retriever call as queued work rather than directly.
 * retrieve enqueues a work item built from readableSource and the key, logs each status the work
 * reports, and waits for the first status that is neither queued nor in progress. That final
 * status is mapped to a Result: a completed status gives the payload, and failed or cancelled
 * statuses give a failure.
 */
package interactionmap

import app.diagnostics.ConfigMode
import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.state.effects.Retriever
import app.util.MxoException
import app.util.Result
import app.util.wrapException
import app.work.OperationStatus
import app.work.WorkManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

class InteractionMapWorkDatasource(
    private val readableSource: Retriever<InteractionMap?, InteractionMapDataSourceKey>,
    private val workManager: WorkManager, private val logger: Logger2
) : Retriever<InteractionMap?,InteractionMapDataSourceKey> {
    /**
     * Nullable because simpleName can be null; it is used only in the not-supported log and error.
     */
    private val tag: String? = InteractionMapWorkDatasource::class.simpleName

    override suspend fun retrieve(key: InteractionMapDataSourceKey): Result<InteractionMap?, MxoException> {
        return try {
            // onEach only attaches logging and runs when first() below collects the flow, so
            // earlier statuses are logged as well.
            val workStatus = workManager
                .enqueue(interactionMapWorkRequest(readableSource, key))
                .status.onEach { status ->
                    logger.d(ConfigMode.WORK_STATUS, null, status)
                }
            // If the status flow ends without a final status, first() throws
            // NoSuchElementException, which the outer catch turns into a Failure.
            val status = WorkStatusFlow(workStatus).first()
            when (status) {
                // Cancelled reaches this branch because the filter lets it through.
                OperationStatus.Cancelled, OperationStatus.InProgress, OperationStatus.Queued -> Result.Failure(MxoException(null, ConfigMode.WORK_STATUS, status))
                is OperationStatus.Failed -> {
                    val err = try {
                        // Keeps the worker's own MxoException; any other failure value is replaced
                        // by an exception describing the status.
                        status.value.value as? MxoException ?: MxoException(null, ConfigMode.WORK_STATUS, status)
                    } catch (t: Throwable) {
                        MxoException(t, ConfigMode.WORK_STATUS, status)
                    }
                    Result.Failure(err)
                }
                is OperationStatus.Completed -> {
                    val interactionMap = try {
                        // A payload of another type, or none, gives a successful null rather than
                        // a failure.
                        status.value.value as? InteractionMap
                    } catch (t: Throwable) {
                        null
                    }
                    Result.Success(interactionMap)
                }
            }
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation propagates instead of becoming a Failure.
            throw e
        } catch (t: Throwable) {
            logger.error(t)
            Result.Failure(t.wrapException())
        }
    }

    override suspend fun retrieveAll(key: InteractionMapDataSourceKey?): Result<List<InteractionMap?>, MxoException> {
        logger.d(CoreErrorCode.METHOD_NOT_SUPPORTED, null, tag, "retrieveAll")
        // Always fails; orEmpty gives a non-null tag argument.
        return Result.Failure(MxoException(null, CoreErrorCode.METHOD_NOT_SUPPORTED, tag.orEmpty(), "retrieveAll"))
    }

    // Skips queued and in-progress statuses so that first() waits for a final one
    internal class WorkStatusFlow(private val source: Flow<OperationStatus>) : Flow<OperationStatus> {
        override suspend fun collect(collector: FlowCollector<OperationStatus>) = source.collect(
            StatusFilterCollector(
                collector
            )
        )

        class StatusFilterCollector(private val downstream: FlowCollector<OperationStatus>) : FlowCollector<OperationStatus> {

            // Every status other than Queued and InProgress, including Cancelled, is passed on
            // unchanged.
            override suspend fun emit(value: OperationStatus) {
                if (value !is OperationStatus.Queued && value !is OperationStatus.InProgress) {
                    downstream.emit(value)
                }
            }
        }
    }
}
