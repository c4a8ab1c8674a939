/*
 * Keeps a PokerchipState slot inside a heterogeneous map state, keyed by the state class's
 * qualified name. register wraps the config's current reducer so that every action runs through
 * the earlier chain first and then through the Pokerchip reduce, whose result is stored back in
 * the slot. getState reads that slot. Start, Finish and Stop actions set flags on the state, while
 * an SDK mode change either clears the slot for RUNTIME or creates a default state. register can
 * succeed only once per config.
 */
package app.state

import app.config.SdkMode
import app.config.SdkModeAction
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.pokerchip.state.PokerchipState

object PokerchipStates {

    private val STATE_KEY: String =
        PokerchipState::class.qualifiedName!!

    fun register(config: ReducerConfig) {
        val key = STATE_KEY
        val pokerchipReducer = reducer()
        /*
         * Combine reducers since it is a heterogeneous state map.
         */
        if (config.keys.add(key)) {
            val oldReducer: Reducer<MapState> = config.reducer
            config.reducer = object : Reducer<MapState> {
                override fun reduce(state: MapState?, action: Any): MapState {
                    // The earlier chain updates the other slots first; a null map is rejected
                    // because there would be nowhere to store this slot.
                    val mapState = oldReducer.reduce(state, action)
                        ?: throw IllegalArgumentException("expected state returned for map based state")
                    // A missing or differently typed entry becomes null, which reduce treats as no
                    // state yet.
                    val existing = mapState.asMap()[key] as? PokerchipState
                    val newPokerchipState = pokerchipReducer.reduce(existing, action)
                    // The same mapState instance is mutated and returned, with the slot set even
                    // when the new value is null.
                    mapState.put(key, newPokerchipState)
                    return mapState
                }
            }
        } else {
            throw IllegalArgumentException("Key $key has already been added.")
        }
    }

    fun getState(appState: MapState): PokerchipState? =
        appState.asMap()[STATE_KEY] as? PokerchipState

    fun reducer(): Reducer<PokerchipState?> = Reducer(::reduce)

    private fun reduce(state: PokerchipState?, action: Any): PokerchipState? {
        // Action handler
        (action as? PokerchipAction)?.let {
            // For example, Start on a null state yields a default PokerchipState with
            // isRequestingRequiredPermissions set to true.
            val currentState = state ?: PokerchipState()
            val stateChanged = when (it) {
                is PokerchipAction.Start -> {
                    currentState.copy(
                        isRequestingRequiredPermissions = true
                    )
                }
                is PokerchipAction.Finish -> {
                    currentState.copy(
                        isDrawOverPermissionDenied = true
                    )
                }
                is PokerchipAction.Stop -> {
                    currentState.copy(
                        isDrawOverPermissionDenied = false
                    )
                }

            }
            // Returning here means a Pokerchip action never reaches the SDK mode handler below.
            return stateChanged
        }

        /*
         * SDK changed event handler.
         */
        (action as? SdkModeAction.SdkModeChange)?.let {
            // Any mode other than RUNTIME creates a default only when no state exists; an existing
            // state falls through unchanged.
            if (it.sdkMode == SdkMode.RUNTIME) {
                return null
            } else if (it.sdkMode != SdkMode.RUNTIME && state == null) {
                return PokerchipState()
            }
        }

        // Actions of any other type leave the state untouched.
        return state
    }
}
