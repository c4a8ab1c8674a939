/*
 * Filters a selection flow down to attribute-type selections, leaving the key test to
 * TypeSelectedFilterCollector on every collect call.
 */
package app.attributes

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent.ItemSelected
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class TypeSelectedFilterFlow(
    private val upstream: Flow<ItemSelected>,
) : Flow<ItemSelected> {
    override suspend fun collect(collector: FlowCollector<ItemSelected>) {
        upstream.collect(TypeSelectedFilterCollector(collector))
    }
}
