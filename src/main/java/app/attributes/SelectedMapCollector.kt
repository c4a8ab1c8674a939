/*
 * Turns each ElveLor into its own inner flow emitting AttributeSelected, then
 * UpdateElveLorToCreate; the two actions are emitted only when that inner flow is collected.
 */
package app.attributes

import elvelor.ElveLor
import elvelor.state.ElveLorAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow

internal class SelectedMapCollector(
    private val collector: FlowCollector<Flow<Any?>>,
) : FlowCollector<ElveLor> {
    override suspend fun emit(value: ElveLor) {
        collector.emit(flow {
            emit(Actions.AttributeSelected(value))
            emit(ElveLorAction.UpdateElveLorToCreate(value))
        })
    }
}
