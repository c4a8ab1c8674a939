/*
 * Keeps release load results in the map based store under the release state class's simple name.
 * Registration wraps the existing reducer, so the map reducer runs first and the release reducer
 * then rewrites its own entry. Load results and SDK mode changes create, update or drop that
 * entry.
 */
package app.config

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.configuration.ReleaseState

private val stateKey = ReleaseState::class.simpleName!!

fun ReducerConfig.registerReleaseState() {
    val key = stateKey
    val releaseReducer = releaseStateReducer()
    // Registering twice fails here, before the reducer is replaced.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    // Chains the release state reducer behind the existing map based reducer
    reducer = Reducer<MapState> { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The previous entry is read with a safe cast, so a missing or foreign value reaches the
        // release reducer as null.
        mapState.put(key, releaseReducer.reduce(mapState.map[key] as? ReleaseState, action))
        mapState
    }
}

fun MapState.getReleaseState(): ReleaseState? = map[stateKey] as? ReleaseState

fun releaseStateReducer(): Reducer<ReleaseState?> = Reducer { state, action ->
    reduce(state, action)
}

private fun reduce(state: ReleaseState?, action: Any): ReleaseState? =
    (action as? ReleasesLoadResult)?.let {
        // A failure or success with no prior state starts from a default state.
        val releaseState = state ?: ReleaseState()
        when (it) {
            is ReleasesLoadResult.ReleasesLoadFailure -> releaseState.copy(
                false,
                systemCode = it.systemCode,
                throwable = it.throwable,
                releases = emptyList()
            )
            is ReleasesLoadResult.ReleasesLoadSuccess -> releaseState.copy(
                false,
                systemCode = null,
                throwable = null,
                releases = it.releases
            )
            // Idle returns the original, possibly null, state, not the default built above.
            ReleasesLoadResult.ReleasesLoadIdle -> state
        }
    } ?: when {
        // Design-time and runtime modes drop an existing release state
        action is SdkModeAction.SdkModeChange &&
            (action.sdkMode in designTimeModes || action.sdkMode == SdkMode.RUNTIME) &&
            state != null ->
            null
        action is SdkModeAction.SdkModeChange && action.sdkMode in previewModes && state == null -> {
            ReleaseState()
        }
        action is StoreAction.Reset -> state?.copy(releases = emptyList())
        else -> state
    }
