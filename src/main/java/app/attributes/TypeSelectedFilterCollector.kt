/*
 * Passes a selection downstream only when its key exactly matches the customer attribute
 * type-selected key, and drops all other selections.
 */
package app.attributes

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent.ItemSelected
import kotlinx.coroutines.flow.FlowCollector

internal class TypeSelectedFilterCollector(
    private val collector: FlowCollector<ItemSelected>,
) : FlowCollector<ItemSelected> {
    override suspend fun emit(value: ItemSelected) {
        if (value.key == "CUSTOMER_ATTRIBUTE_CREATE_ATTRIBUTE_TYPE_SELECTED") {
            collector.emit(value)
        }
    }
}
