/*
 * Runs work operations on a dispatcher that lets at most one of its blocks run at a time. process
 * switches to that dispatcher, reads the operation's current status and executes the operation
 * only when it is Queued. Cancelled operations are skipped, and any other status is marked Failed
 * with an IllegalStateException. Any throwable that escapes, including cancellation, is turned
 * into a status through setStatusSafely.
 */
package app.work

import app.diagnostics.WorkManagerLog
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.util.Destroyable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.withContext

@OptIn(ExperimentalCoroutinesApi::class)
class SingleThreadedProcessor internal constructor(
    private val coroutineDispatcher: CoroutineDispatcher,
    private val logger: Logger2,
) : WorkProcessor, Destroyable {
    /**
     * limitedParallelism(1) on the default dispatcher gives serial execution while borrowing the
     * shared pool's threads.
     */
    constructor(coroutineDispatchers: DispatcherProvider, logger: Logger2) : this(
        coroutineDispatcher = coroutineDispatchers.default.limitedParallelism(1),
        logger = logger
    )

    override suspend fun process(operation: WorkOperation) {
        try {
            withContext(coroutineDispatcher) {
                // The status is read once, so a change after this point does not alter the chosen
                // branch.
                when (operation.status.value) {
                    OperationStatus.Queued -> {
                        val id = operation.id
                        val tag = operation.tag
                        val priority = operation.priority
                        logger.d(WorkManagerLog.PROCESSOR_LOG, null, """
                                |SingleThreadedProcessor: Do Work
                                |tag: $tag
                                |id: $id
                                |priority: $priority
                                |
                            """.trimMargin()
                        )
                        operation.execute()
                    }
                    OperationStatus.Cancelled ->
                        // The request was cancelled do not process it.
                        Unit
                    else ->
                        operation.setStatus(
                            OperationStatus.Failed(
                                WorkResultData(
                                    IllegalStateException("Operation was submitted for processing but the operation was not queued.")
                                )
                            )
                        )
                }
            }
        } catch (e: Throwable) {
            // Catching Throwable also catches CancellationException, so a cancelled caller still
            // leaves a status on the operation.
            operation.setStatusSafely(logger, e.fromThrowable())
        }
    }

    override fun destroy() = Unit
}
