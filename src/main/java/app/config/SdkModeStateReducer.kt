/*
 * Keeps the SDK mode slice in map-based store state, under the simple name of SdkModeState. It
 * chains its reducer after the earlier one in the same way as the configuration slice. The
 * sdkModeState extension reads the slice by that key.
 */
package app.config

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.configuration.SdkModeState

// Chains the SDK mode slice reducer after the previously registered map reducer.
internal fun ReducerConfig.registerSdkModeState() {
    val key = stateKey
    val sdkModeReducer = sdkModeStateReducer()
    // A duplicate key makes require throw, so this registration may run only once per config.
    require(keys.add(key)) { "Key $key has already been added." }

    val previous = reducer
    reducer =
        object : Reducer<MapState> {
            override fun reduce(
                state: MapState?,
                action: Any
            ): MapState {
                // The earlier reducer runs first. Its map is mutated in place and returned.
                val state = requireNotNull(previous.reduce(state, action)) { "expected state returned for map based state" }
                val current = state.asMap()[key] as? SdkModeState
                val updated = sdkModeReducer.reduce(current, action)
                state.put(key, updated)
                return state
            }
        }
}

internal val MapState.sdkModeState: SdkModeState?
    get() = asMap()[stateKey] as? SdkModeState

internal fun sdkModeStateReducer(): Reducer<SdkModeState> =
    object : Reducer<SdkModeState> {
        override fun reduce(
            state: SdkModeState?,
            action: Any
        ): SdkModeState? {
            // A default SdkModeState is used only as the base for copying. Actions that are not
            // SdkModeAction return the original state, which may be null.
            val current = state ?: SdkModeState()
            // The when covers both sealed subclasses, so adding a subclass to SdkModeAction
            // requires a new branch here.
            return (action as? SdkModeAction)?.let { sdkModeAction ->
                when (sdkModeAction) {
                    is SdkModeAction.SdkModeChange ->
                        current.copy(sdkMode = sdkModeAction.sdkMode)

                    is SdkModeAction.SdkModeUpdateLastDesignTimeMode ->
                        current.copy(previousDesignTimeMode = sdkModeAction.previousDesignTimeMode)
                }
            } ?: state
        }
    }

private val stateKey = SdkModeState::class.simpleName!!
