/*
 * Forwards only UpdateOnScreenInteractions actions to the wrapped collector and silently drops
 * every other value.
 */
package popover.epic

import app.interactions.config.InteractionConfigurationAction
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredCollector(private val collector: FlowCollector<Any>) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        if (value is InteractionConfigurationAction.UpdateOnScreenInteractions) {
            collector.emit(value)
        }
    }
}
