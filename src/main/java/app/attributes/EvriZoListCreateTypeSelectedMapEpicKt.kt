package app.attributes

import app.epic.Epic
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import kotlinx.coroutines.flow.flattenConcat

// Turns each selected customer attribute type into its select and create actions, in order.
public fun createEpic(): Epic<MapState> = Epic { locator, actions, state ->

    val actionInstanceFlow = ActionInstanceFilterFlow(actions)
    val typeSelectedFlow = TypeSelectedFilterFlow(actionInstanceFlow)
    val selectedAttributeMapFlow = SelectedAttributeMapFlow(typeSelectedFlow)
    val selectedMapFlow = SelectedMapFlow(selectedAttributeMapFlow)
    // flattenConcat finishes each inner flow before starting the next, so every select action
    // comes before its create action.
    selectedMapFlow.flattenConcat()
}
