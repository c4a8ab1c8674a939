/*
 * Narrows an untyped action flow to WorkspaceAction.FetchWorkspaceSuccess values and forwards them
 * unchanged. The filter epic puts it in front of CreateTouchpointFilterMappingFlow, whose cast
 * depends on this filtering.
 */
package app.designtime.touchpoints

import app.designtime.workspace.WorkspaceAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CreateTouchpointFilterFlow(
    private val upstream: Flow<Any>
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(CreateTouchpointFilterCollector(collector))
    }
    private class CreateTouchpointFilterCollector(
        private val collector: FlowCollector<Any>
    ) : FlowCollector<Any> {
        override suspend fun emit(value: Any) {
            // Any other value is dropped without an error.
            if (value is WorkspaceAction.FetchWorkspaceSuccess) {
                collector.emit(value)
            }
        }
    }
}
