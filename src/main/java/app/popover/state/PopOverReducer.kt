/*
 * Keeps the pop over state in the shared MapState under its own key. Registration wraps the
 * existing root reducer, so every action runs through the earlier reducers first and then through
 * the pop over reducer. Besides its own actions, this reducer clears the selected element on
 * activity destruction and orientation change. It resets the whole state when design time is
 * switched off and on certain load failures.
 */
package app.popover.state

import activitylifecycle.ActivityLifecycleUpdate
import activitylifecycle.ActivityState
import app.config.ReleasesLoadResult
import app.config.SdkMode
import app.config.SdkModeAction
import app.config3.PhoneConfigurationUpdate
import app.designtime.workspace.WorkspaceAction
import app.interactions.config.InteractionConfigurationAction
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.popover.state.PopOverState
import popover.epic.TabType

/**
 * The fully qualified class name serves as the map key, and getPopOverState reads under the same
 * key.
 */
private val popOverStateKey = PopOverState::class.qualifiedName!!

/**
 * Registers a pop over state reducer
 */
internal fun ReducerConfig.registerPopOverState() {
    val key = popOverStateKey
    val reducer = createPopOverReducer()
    // Registering twice throws IllegalArgumentException, because keys already holds the key.
    require(keys.add(key)) { "Key $key has already been added." }
    // Captured before rootReducer is reassigned, so the new reducer calls the earlier chain rather
    // than itself.
    val previousReducer = rootReducer
    // Runs the previous reducer, then reduces the pop over state stored under its key
    rootReducer = object : Reducer<MapState> {
        override fun reduce(state: MapState?, action: Any): MapState {
            val mapState = requireNotNull(previousReducer.reduce(state, action)) {
                "expected state returned for map based state"
            }
            // A missing or differently typed entry casts to null, and the reducer then starts from
            // a default PopOverState.
            mapState.put(key, reducer.reduce(mapState.map[key] as? PopOverState, action))
            return mapState
        }
    }
}

/**
 * Extension method to get the pop over state from the mapState
 */
internal fun MapState.getPopOverState(): PopOverState? = map[popOverStateKey] as? PopOverState

/**
 * Creates a pop over state reducer
 */
private fun createPopOverReducer(): Reducer<PopOverState?> =
    Reducer { state, action ->
        val localState = state ?: PopOverState()

        // Branches that return state, including unmatched actions, keep the incoming value, which
        // can be null; the map then stores null until an action builds a state from localState.
        val newState = when (action) {
            is PopOverAction -> {
                when (action) {
                    is PopOverAction.NoopAction, PopOverAction.IdleAction -> state
                    is PopOverAction.UpdateSelectedElement -> localState.copy(
                        selectedElementItem = action.selectedElementItem,
                        selectedElementItemPath = action.selectedElementItem?.getPath()
                    )
                    is PopOverAction.UpdateSelectedTab -> localState.copy(selectedTab = action.selectedTab)
                    is PopOverAction.UpdateProcessPopOverChangeTab -> localState.copy(
                        processPopOverChangeTab = action.processPopOverChangeTab
                    )
                    is PopOverAction.SelectElementTab -> localState.copy(
                        selectedTab = TabType.ELEMENT_TAB,
                        isOpen = false
                    )
                    is PopOverAction.ToggleOverlay -> localState.copy(isOpen = true)
                }
            }

            is ActivityLifecycleUpdate.ActivityLifecycleUpdateInfo -> {
                // Only DESTROYED clears the element; a null activityInfo or any other state falls
                // through to else.
                when (action.activityInfo?.state) {
                    ActivityState.DESTROYED -> localState.copy(
                        selectedElementItem = null
                    )
                    else -> state
                }
            }
            is PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation -> {
                // Clears only the element; selectedElementItemPath keeps its previous value.
                localState.copy(
                    selectedElementItem = null
                )
            }
            is SdkModeAction.SdkModeChange -> when (action.sdkMode) {
                // Leaving design time, whether by switching it off or by entering runtime,
                // discards every field, including the open flag and the tab.
                SdkMode.DESIGN_TIME_OFF, SdkMode.RUNTIME -> PopOverState()
                else -> state
            }
            // Resets the pop over state on these failures
            is WorkspaceAction.FetchWorkspaceFailure,
            is InteractionConfigurationAction.FetchAllFailure,
            is ReleasesLoadResult.ReleasesLoadFailure,
            -> PopOverState()

            else -> state
        }

        return@Reducer newState
    }
