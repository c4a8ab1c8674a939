/*
 * Actions for the ElveLor slice: set the item to create, or reset the slice.
 */
package elvelor.state

import elvelor.ElveLor

sealed class ElveLorAction {
    data class UpdateElveLorToCreate(val elveLor: ElveLor?) : ElveLorAction()
    object ResetElveLorAction : ElveLorAction()
}
