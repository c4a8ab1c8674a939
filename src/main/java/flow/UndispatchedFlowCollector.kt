/*
 * Wraps a FlowCollector so each value is emitted inside a given coroutine context on the current
 * thread, without dispatching, through internal kotlinx.coroutines helpers that the file-level
 * suppression makes reachable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package flow

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.withContextUndispatched
import kotlinx.coroutines.internal.threadContextElements

/**
 * Emits values to the downstream collector in [context] without dispatching.
 */
internal class UndispatchedFlowCollector<T>(
    collector: FlowCollector<T>,
    private val context: CoroutineContext
) : FlowCollector<T> {
    /**
     * Computed once at construction and reused by every emit call.
     */
    private val contextState = threadContextElements(context)
    private val emitAction: suspend (T) -> Unit = { value -> collector.emit(value) }
    override suspend fun emit(value: T) {
        withContextUndispatched(context, value, contextState, emitAction)
    }
}
