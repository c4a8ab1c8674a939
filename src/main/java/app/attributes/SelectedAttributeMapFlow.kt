package app.attributes

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent.ItemSelected
import elvelor.ElveLor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each selection to its item, skipping selections whose item is not a ElveLor.
 */
internal class SelectedAttributeMapFlow(
    private val upstream: Flow<ItemSelected>,
) : Flow<ElveLor> {
    override suspend fun collect(collector: FlowCollector<ElveLor>) {
        upstream.collect(SelectedAttributeMapCollector(collector))
    }
}
