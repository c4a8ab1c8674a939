/*
 * Forwards only TouchpointResult.Initialize values from the upstream flow and silently drops every
 * other value. Each collect call wraps the downstream collector in a new filtering collector, so
 * separate collections share no state.
 */
package app.designtime.touchpoints

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class CreateTouchpointActionFlow(
    private val upstream: Flow<Any>
) : Flow<Any> {

    override suspend fun collect(collector: FlowCollector<Any>) {
        upstream.collect(CreateTouchpointActionCollector(collector))
    }

    private class CreateTouchpointActionCollector(
        private val collector: FlowCollector<Any>
    ) : FlowCollector<Any> {

        override suspend fun emit(value: Any) {
            if (value is TouchpointResult.Initialize) {
                collector.emit(value)
            }
        }
    }
}
