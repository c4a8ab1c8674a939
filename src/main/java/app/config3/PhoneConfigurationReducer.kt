package app.config3

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.phoneconfiguration.PhoneConfigurationState

/**
 * Store key for [PhoneConfigurationState]
 */
private val stateKey = PhoneConfigurationState::class.simpleName!!

/**
 * Reducers should be added to MapState using this function
 */
fun ReducerConfig.register() {
    val phoneConfigurationReducer = reducer()
    // Registering this feature twice fails here, because the key is already present.
    require(keys.add(stateKey)) { "Key $stateKey has already been added." }
    // The previous root is captured before reassignment, so the wrapper calls the earlier chain
    // and not itself.
    val previousReducer = rootReducer
    // Wrap the existing root reducer and reduce this feature's entry of the map state
    rootReducer = Reducer<MapState> { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The earlier reducers run first. This feature then reduces only its own entry.
        mapState.set(
            stateKey,
            phoneConfigurationReducer.reduce(mapState.map[stateKey] as? PhoneConfigurationState, action)
        )
        // Returns the same map instance, updated in place.
        mapState
    }
}

/**
 * Extension to get state from MapState
 */
fun MapState.getPhoneConfigurationState() = map[stateKey] as? PhoneConfigurationState

/**
 * Reducer for phone config state
 */
fun reducer() = Reducer<PhoneConfigurationState> { state, action ->
    var newState = state

    // Other actions return the state unchanged, which may still be null.
    if (action is PhoneConfigurationUpdate) {
        // The state is created lazily on the first configuration update.
        if (newState == null) {
            newState = PhoneConfigurationState()
        }

        newState = when (action) {
            is PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation -> {
                newState.copy(
                    orientation = action.orientation
                )
            }

            is PhoneConfigurationUpdate.PhoneConfigurationUpdateDimensions -> {
                newState.copy(
                    dimensions = action.dimensions
                )
            }
        }
    }

    newState
}
