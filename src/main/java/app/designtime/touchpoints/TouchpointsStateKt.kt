/*
 * Stores the touchpoints slice in `MapState` under its class's simple name and hooks its reducer
 * into the root reducer chain. `registerState` wraps the existing root reducer, so earlier
 * reducers run first. Their map result then gets the touchpoints slice recomputed from its
 * previous value. The slice reducer reacts only to `TouchpointResult` actions and ignores
 * everything else.
 */
package app.designtime.touchpoints

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.touchpoints.TouchpointsState

internal val MapState.touchpointsState: TouchpointsState?
    get() = asMap()[stateKey] as? TouchpointsState

/**
 * The getter and `registerState` both use this key, so they read and write the same map entry.
 */
private val stateKey = TouchpointsState::class.simpleName!!

internal fun ReducerConfig.registerState() {
    val key = stateKey
    val touchpointsStateReducer = reducer()

    // A second registration on the same config throws here, before `rootReducer` is replaced.
    require(keys.add(key)) { "Key $key has already been added." }

    val previousReducer = rootReducer
    rootReducer = object : Reducer<MapState> {
        override fun reduce(state: MapState?, action: Any): MapState {
            // The map-based chain must produce a state, so a null result from earlier reducers is
            // rejected rather than passed on.
            val mapState = previousReducer.reduce(state, action)
                ?: throw IllegalArgumentException("expected state returned for map based state")
            mapState.put(
                key,
                touchpointsStateReducer.reduce(mapState.asMap()[key] as? TouchpointsState, action)
            )
            return mapState
        }
    }
}

internal fun reducer(): Reducer<TouchpointsState> =
    Reducer { state, action -> reduce(state, action) }

private fun reduce(state: TouchpointsState?, action: Any): TouchpointsState? {
    // Any other action returns the state unchanged, null included.
    val touchpointsResult = action as? TouchpointResult
        ?: return state

    // Once a `TouchpointResult` arrives, a null slice becomes a default one. For example, null
    // state with `CreateRequest` returns `TouchpointsState()`, not null.
    val workingState = state ?: TouchpointsState()

    return when (touchpointsResult) {
        // Starting a create sets the flag and clears the previous create error and system code.
        // `Reset` clears the same fields but lowers the flag.
        TouchpointResult.Initialize ->
            workingState.copy(
                isCreatingTouchpoint = true,
                createTouchpointError = null,
                createTouchpointSystemCode = null
            )
        TouchpointResult.Reset ->
            workingState.copy(
                isCreatingTouchpoint = false,
                createTouchpointError = null,
                createTouchpointSystemCode = null
            )
        is TouchpointResult.CreateTouchpointFailure ->
            workingState.copy(
                isCreatingTouchpoint = false,
                createTouchpointError = touchpointsResult.throwable,
                createTouchpointSystemCode = touchpointsResult.systemCode
            )
        is TouchpointResult.GetTouchpointSuccess ->
            workingState.copy(
                currentTouchpointId = touchpointsResult.id?.toString()
            )
        is TouchpointResult.GetTouchpointFailure ->
            workingState.copy(
                currentTouchpointId = null
            )
        TouchpointResult.CreateRequest -> workingState
    }
}
