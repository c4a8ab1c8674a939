/*
 * Keeps a configuration slice inside map-based store state, under the simple name of
 * ConfigurationState. Registration wraps whichever reducer was set before: the earlier reducer
 * runs first, then this slice's reducer writes its result into the same map. The
 * configurationState extension reads the slice back by that key.
 */
package app.config

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.configuration.ConfigurationState

// Chains the configuration slice reducer after the previously registered map reducer.
internal fun ReducerConfig.registerConfigurationState() {
    val key = stateKey
    val configReducer = configurationStateReducer()
    // keys.add returns false for a key it already holds. require then throws, so registering twice
    // fails.
    require(keys.add(key)) { "Key $key has already been added." }

    val previous = reducer
    reducer =
        object : Reducer<MapState> {
            override fun reduce(
                state: MapState?,
                action: Any
            ): MapState {
                // The earlier reducer must return a map. That map is changed in place and the same
                // instance is returned.
                val state = requireNotNull(previous.reduce(state, action)) { "expected state returned for map based state" }
                val current = state.asMap()[key] as? ConfigurationState
                val updated = configReducer.reduce(current, action)
                state.put(key, updated)
                return state
            }
        }
}

internal fun configurationStateReducer(): Reducer<ConfigurationState> =
    object : Reducer<ConfigurationState> {
        override fun reduce(
            state: ConfigurationState?,
            action: Any
        ): ConfigurationState? =
            (action as? StoreAction)?.let { storeAction ->
                val current = state ?: ConfigurationState()
                // Only ConfigurationUpdate changes the slice, copying the configuration onto the
                // existing slice or onto a new ConfigurationState. Any other action keeps the
                // state it was given, so a first unrelated action stores null.
                when (storeAction) {
                    is StoreAction.ConfigurationUpdate ->
                        current.copy(storeAction.configuration)
                    else -> state
                }
            } ?: state
    }

internal val MapState.configurationState: ConfigurationState?
    get() = asMap()[stateKey] as? ConfigurationState

/**
 * The key is the class's simple name.
 */
private val stateKey = ConfigurationState::class.simpleName!!
