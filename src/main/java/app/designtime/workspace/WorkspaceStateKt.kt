/*
 * Keeps the workspace state in the map-based store under the qualified name of WorkspaceState and
 * reduces it alongside the reducers already configured. registerWorkspaceReducer wraps the current
 * reducer so that the previous reducer runs first and then the workspace entry of the resulting
 * map is reduced and put back into that map. It must be called once per ReducerConfig.
 * getWorkspaceState reads the entry back by the same key and returns null when it is missing or of
 * another type.
 */
package app.designtime.workspace

import app.config.StoreAction
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.workspace.WorkspaceState

private val KEY = WorkspaceState::class.qualifiedName!!

fun ReducerConfig.registerWorkspaceReducer() {
    val key = KEY
    val workspaceReducer = workspaceReducer()
    // Registering twice throws IllegalArgumentException, because the key set rejects the duplicate
    // key.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    // Runs the previous reducer first, then reduces the workspace entry of the resulting map state
    reducer = Reducer<MapState> { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        } as MapState
        mapState.put(key, workspaceReducer.reduce(mapState.asMap()[key] as? WorkspaceState, action))
        mapState
    }
}

fun MapState.getWorkspaceState(): WorkspaceState? =
    asMap()[KEY] as? WorkspaceState

/**
 * A null state stays null for workspace actions and for StoreAction.Reset; any other action
 * replaces a null state with a default WorkspaceState.
 */
fun workspaceReducer(): Reducer<WorkspaceState> = Reducer { state, action ->
    (action as? WorkspaceAction)?.let { workspaceAction ->
        when (workspaceAction) {
            is WorkspaceAction.UpdateWorkspace -> state?.copy(workspace = workspaceAction.workspace)
            WorkspaceAction.ResetWorkspace -> state?.copy(isFetchingWorkspace = true, fetchWorkspaceError = null, fetchWorkspaceSystemCode = null)
            is WorkspaceAction.FetchWorkspaceSuccess -> state?.copy(workspace = workspaceAction.workspace, isFetchingWorkspace = false, fetchWorkspaceError = null)
            is WorkspaceAction.FetchWorkspaceFailure -> state?.copy(workspace = null, isFetchingWorkspace = false, fetchWorkspaceError = workspaceAction.throwable, fetchWorkspaceSystemCode = workspaceAction.systemCode)
        }
    } ?: when (action) {
        is StoreAction.Reset -> state?.copy(workspace = null)
        else -> state ?: WorkspaceState()
    }
}
