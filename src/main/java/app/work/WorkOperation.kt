/*
 * Describes a prioritised unit of work with an identity, an optional tag and an observable status.
 */
package app.work

import app.state.effects.Identifiable
import kotlinx.coroutines.flow.StateFlow

interface WorkOperation : Identifiable {
    val tag: Any?
    val priority: Priority
    val status: StateFlow<OperationStatus>
    suspend fun execute()
    fun setStatus(status: OperationStatus)
}
