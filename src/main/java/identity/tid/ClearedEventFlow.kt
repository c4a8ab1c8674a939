/*
 * Narrows a flow to opt-out updates by wrapping each collector in a ClearedEventCollector.
 */
package identity.tid

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ClearedEventFlow(private val flow : Flow<Any?>) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(ClearedEventCollector(collector))
    }
}
