/*
 * Wraps an action flow so each collection passes through FilteredCollector's type filter.
 */
package popover.epic

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredFlow(private val actions: Flow<Any>) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        actions.collect(FilteredCollector(collector))
    }
}
