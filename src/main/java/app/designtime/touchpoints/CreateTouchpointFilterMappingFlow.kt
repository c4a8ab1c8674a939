/*
 * Turns each fetched workspace into TouchpointResult.Initialize, but only when the workspace has
 * an id and the store's configuration is ready. Otherwise it emits nothing. getState is called for
 * every value, so each check reads the state current at that moment, not the state from when
 * collection began.
 */
package app.designtime.touchpoints

import app.config.ConfigSelectors
import app.designtime.workspace.WorkspaceAction
import app.store.MapState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CreateTouchpointFilterMappingFlow(
    private val upstream: Flow<Any>,
    private val getState: () -> MapState
) : Flow<TouchpointResult.Initialize> {

    override suspend fun collect(collector: FlowCollector<TouchpointResult.Initialize>) {
        upstream.collect(
            CreateTouchpointFilterMappingCollector(collector, getState)
        )
    }

    private class CreateTouchpointFilterMappingCollector(
        private val collector: FlowCollector<TouchpointResult.Initialize>,
        private val getState: () -> MapState
    ) : FlowCollector<Any> {

        override suspend fun emit(value: Any) {
            // This cast is unchecked, so upstream must deliver only FetchWorkspaceSuccess values.
            // Any other value throws ClassCastException, and the epic's catch then handles it.
            val action = value as WorkspaceAction.FetchWorkspaceSuccess

            val state = getState()
            val workspaceId = action.workspace.id
            val activationTarget = ConfigSelectors.runtimeReady(state)
            val siteUrl = ConfigSelectors.host(state)
            val appUrl = ConfigSelectors.normalizedUri(state)
            // All four conditions must hold. For example, an empty host string or a null workspace
            // id means nothing is emitted for this fetch.
            if (activationTarget && appUrl != null && siteUrl.isNotEmpty() && workspaceId != null) {
                collector.emit(TouchpointResult.Initialize)
            }
        }
    }
}
