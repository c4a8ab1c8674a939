/*
 * Emits each OptOutUpdate's opt-out configuration; any other value fails the cast, so input must
 * pass through ClearedEventFlow first.
 */
package identity.tid

import kotlinx.coroutines.flow.FlowCollector
import optout.PrivateOptOutConfiguration as OptOutConfiguration
import optout.OptOutEvent

internal class MappedOptedOutCollector(private val collector: FlowCollector<OptOutConfiguration>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        collector.emit((value as OptOutEvent.OptOutUpdate).optOutConfiguration)
    }
}
