/*
 * Wraps an action flow so each collection routes its values through a MappedCollector sharing the
 * given state getter.
 */
package popover.epic

import app.store.AppState
import xb.GetState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedFlow(
    private val actions: Flow<Any>,
    private val getState: GetState<AppState>
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        actions.collect(MappedCollector(collector, getState))
    }
}
