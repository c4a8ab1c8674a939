package app.designtime.workspace

import app.store.MapState
import com.zalbetia.mxo.internal.designtime.workspace.WorkspaceState
import memoize.memoizeSingle
import app.selector.Selector
import app.selector.mapInstance

/*
 * Memoized Selectors to retrieve information from the WorkspaceState via the MapState.
 *
 * Do not select from the MapState directly.
 */
private val stateSelector = Selector<MapState, WorkspaceState> {
    // Falls back to a default state so derived selectors always get a value.
    it?.getWorkspaceState() ?: WorkspaceState()
}

val flagSelector = memoizeSingle(stateSelector) {
    // False while no workspace state exists.
    it?.isFetchingWorkspace ?: false
}

val idSelector = stateSelector.mapInstance {
    it?.workspace?.id
}

val idStringSelector = memoizeSingle(stateSelector) {
    // No workspace yields an empty string instead of null.
    it?.workspace?.id?.toString().orEmpty()
}
