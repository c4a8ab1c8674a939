/*
 * Passes on only InitializationAction.Stop values from the action stream and drops everything
 * else, by wrapping the downstream collector rather than buffering.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.initialization.InitializationAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredInitFlow(
    private val actions: Flow<Any?>
) : Flow<Any?> {

    override suspend fun collect(collector: FlowCollector<Any?>) {
        actions.collect(FilteredInitCollector(collector))
    }

    private class FilteredInitCollector(
        private val collector: FlowCollector<Any?>
    ) : FlowCollector<Any?> {
        override suspend fun emit(value: Any?) {
            // LogFileStateFlow casts every value it receives to Stop, so this filter has to sit
            // upstream of it.
            if (value is InitializationAction.Stop) {
                collector.emit(value)
            }
        }
    }
}
