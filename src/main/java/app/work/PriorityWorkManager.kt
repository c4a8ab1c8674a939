/*
 * Hands submitted work operations to the processor one at a time, highest priority first. enqueue
 * launches a send into a channel, and ten offer collectors move each operation into a
 * mutex-guarded priority queue and emit a signal on a shared flow. One process collector then
 * polls and processes one operation per signal. Failures at each stage are logged and stored in
 * the operation's status instead of being thrown.
 */
package app.work

import app.diagnostics.WorkManagerLog
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.util.Destroyable
import java.util.Collections
import java.util.PriorityQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PriorityWorkManager(
    private val processor: WorkProcessor,
    private val logger: Logger2,
    coroutineDispatchers: DispatcherProvider,
) : WorkManager, Destroyable {

    private var currentOperation: WorkOperation? = null

    private val mainScope = CoroutineScope(coroutineDispatchers.default)
    private val workerScope = CoroutineScope(coroutineDispatchers.io)

    /**
     * Rendezvous channel: each send in addOperation waits until an offer collector takes the
     * operation.
     */
    private val requestChannel = Channel<WorkOperation>()

    /**
     * Not thread-safe; every access holds mutex. Elements are ordered by their own compareTo,
     * reversed so that the head is the highest priority.
     */
    private val queue = PriorityQueue<WorkOperation>(Collections.reverseOrder())
    private val mutex = Mutex()

    /**
     * receiveAsFlow fans the channel out, so each operation reaches exactly one of the collectors
     * started in init.
     */
    private val requests: Flow<WorkOperation> = requestChannel.receiveAsFlow()

    /**
     * With no replay or buffer, a signal emitted while nobody collects is lost, and emit waits
     * while the process collector is busy.
     */
    private val finished = MutableSharedFlow<Unit>()

    init {
        try {
            repeat(POOL_SIZE) {
                mainScope.launch {
                    requests.collect(OfferCollector())
                }
            }

            // UNDISPATCHED makes this collector subscribe to finished before init returns, so it
            // is listening before any enqueue call can produce a signal.
            workerScope.launch(start = CoroutineStart.UNDISPATCHED) {
                finished.collect(ProcessCollector())
            }
        } catch (e: Exception) {
            logger.error(e)
        }
    }

    /**
     * Returns the operation before it is queued, since addOperation only launches the send. If
     * something here throws, such as reading workRequest.operation, the caller gets a new
     * OneTimeWorkOperation already marked Failed.
     */
    override fun enqueue(
        workRequest: WorkItem,
    ): WorkOperation = kotlin.runCatching {
        val operation = workRequest.operation
        addOperation(operation)
        operation
    }.getOrElse {
        logger.log(WorkManagerLog.ENQUEUE_FAILURE, it, "PriorityWorkManager")
        OneTimeWorkOperation(workRequest).setStatusSafely(logger, it.fromThrowable())
    }

    override fun destroy() {
        runCatching {
            mainScope.cancel()
        }.onFailure {
            logger.error(it)
        }
        runCatching {
            workerScope.cancel()
        }.onFailure {
            logger.error(it)
        }
    }

    private companion object {
        private const val POOL_SIZE = 10
    }

    /**
     * The send runs in a new coroutine, so enqueue never waits for a free offer collector. A
     * failed send and a failed launch each go into the operation's status.
     */
    private fun addOperation(
        operation: WorkOperation,
    ) = kotlin.runCatching {
        mainScope.launch {
            kotlin.runCatching {
                requestChannel.send(operation)
                writeLog("Add", operation)
            }.onFailure {
                logger.log(WorkManagerLog.SEND_FAILURE, it, "PriorityWorkManager")
                operation.setStatusSafely(logger, it.fromThrowable())
            }
        }
    }.onFailure {
        logger.log(WorkManagerLog.ADD_FAILURE, it, "PriorityWorkManager")
        operation.setStatusSafely(logger, it.fromThrowable())
    }

    // Moves incoming requests into the priority queue and signals the processor.
    private inner class OfferCollector : FlowCollector<WorkOperation> {
        override suspend fun emit(value: WorkOperation) {
            runCatching {
                writeLog("Offer", value)
                mutex.withLock { queue.offer(value) }
                // This waits while the process collector is busy, so operations from several
                // collectors can pile up in the queue. If a low and then a high priority operation
                // arrive during one run, the next signal polls the high one.
                finished.emit(Unit)
            }.onFailure {
                logger.log(WorkManagerLog.OFFER_FAILURE, it, "PriorityWorkManager")
                value.setStatusSafely(logger, it.fromThrowable())
            }
        }
    }

    // Takes the highest-priority operation from the queue and runs it.
    private inner class ProcessCollector : FlowCollector<Unit> {
        override suspend fun emit(value: Unit) {
            val operation: WorkOperation? = runCatching {
                // poll removes the greatest element by compareTo, or gives null if the queue is
                // empty.
                mutex.withLock { queue.poll() }
            }.onFailure {
                logger.log(WorkManagerLog.PROCESS_FAILURE, it, "PriorityWorkManager")
            }.getOrNull()

            // null means an empty queue or a failed poll, and the signal is dropped.
            if (operation == null) {
                return
            }

            try {
                currentOperation = operation
                writeLog("Process", operation)
                processor.process(operation)
                writeLog("Finished Process", operation)
            } catch (e: Throwable) {
                // Errors from process are stored in the operation's status and not rethrown, so
                // the collector keeps handling later signals.
                logger.log(WorkManagerLog.PROCESS_FAILURE, e, "PriorityWorkManager")
                operation.setStatusSafely(logger, e.fromThrowable())
            } finally {
                currentOperation = null
            }
        }
    }

    /**
     * trimMargin strips the indent and the leading '|' from each line, giving a label line
     * followed by tag, id and priority lines.
     */
    private fun writeLog(label: String, operation: WorkOperation) {
        val tag = operation.tag
        val id = operation.id
        val priority = operation.priority
        logger.log(
            WorkManagerLog.WORK_MANAGER_LOG,
            null,
            """PriorityWorkManager: $label
                                    |tag: $tag
                                    |id: $id
                                    |priority: $priority
                                    |
            """.trimMargin()
        )
    }
}
