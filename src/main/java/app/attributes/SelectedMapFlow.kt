/*
 * Maps an ElveLor flow to a flow of per-item action flows by wrapping each collector in
 * SelectedMapCollector.
 */
package app.attributes

import elvelor.ElveLor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedMapFlow(
    private val upstream: Flow<ElveLor>,
) : Flow<Flow<Any?>> {
    override suspend fun collect(collector: FlowCollector<Flow<Any?>>) {
        upstream.collect(SelectedMapCollector(collector))
    }
}
