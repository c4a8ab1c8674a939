/*
 * Passes on only OptOutEvent.OptOutUpdate values to the wrapped collector; every other action is
 * dropped.
 */
package identity.tid

import kotlinx.coroutines.flow.FlowCollector
import optout.OptOutEvent

internal class ClearedEventCollector(private val collector: FlowCollector<Any?>) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        if(value is OptOutEvent.OptOutUpdate)
            collector.emit(value)
    }
}
