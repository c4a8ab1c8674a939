/*
 * Forwards only upstream values that are ItemSelected events to the wrapped collector and drops
 * every other value.
 */
package app.attributes

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent.ItemSelected
import kotlinx.coroutines.flow.FlowCollector

internal class ActionInstanceFilterCollector(
    private val collector: FlowCollector<ItemSelected>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value is ItemSelected) {
            collector.emit(value)
        }
    }
}
