/*
 * Narrows an untyped action flow to ItemSelected events by wrapping the downstream collector in
 * ActionInstanceFilterCollector on each collect call.
 */
package app.attributes

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent.ItemSelected
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ActionInstanceFilterFlow(
    private val upstream: Flow<Any?>,
) : Flow<ItemSelected> {
    override suspend fun collect(collector: FlowCollector<ItemSelected>) {
        upstream.collect(ActionInstanceFilterCollector(collector))
    }
}
