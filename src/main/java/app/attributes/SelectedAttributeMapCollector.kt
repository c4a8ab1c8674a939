/*
 * Forwards the item of each selection when it is an ElveLor; selections with any other item, or a
 * null item, are dropped.
 */
package app.attributes

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiEvent.ItemSelected
import elvelor.ElveLor
import kotlinx.coroutines.flow.FlowCollector

internal class SelectedAttributeMapCollector(
    private val collector: FlowCollector<ElveLor>,
) : FlowCollector<ItemSelected> {
    override suspend fun emit(value: ItemSelected) {
        val attribute = value.item as? ElveLor
        attribute?.also { collector.emit(it) }
    }
}
