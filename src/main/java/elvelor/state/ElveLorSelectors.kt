/*
 * Selectors that read the ElveLor to create from the DrameVanState slice, yielding null when the
 * store state or the slice is missing.
 */
package elvelor.state

import app.store.MapState
import com.zalbetia.mxo.internal.designtime.customermetadata.dramevan.state.DrameVanState
import elvelor.ElveLor
import app.selector.Selector
import app.selector.createSelector

private val stateSelector: Selector<MapState, DrameVanState?> = Selector { state -> selectState(state) }

val elveLorSelector: Selector<MapState, ElveLor?> =
    createSelector(stateSelector) { state: DrameVanState? -> state?.elveLorToCreate }

private fun selectState(state: MapState?): DrameVanState? = getState(state)
