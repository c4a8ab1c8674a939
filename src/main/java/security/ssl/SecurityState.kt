/*
 * Keeps a SecurityState slice inside a map-based store. registerSecurityReducer chains a reducer
 * onto the existing root reducer, so the slice is stored under the state class's simple name, and
 * getSecurityState reads it back by that key. Only SecurityAction values change the slice: Failure
 * and Success copy it with their flag set, building a default SecurityState first when none
 * exists.
 */
package security.ssl

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.security.SecurityState
import security.ssl.SecurityAction.Failure
import security.ssl.SecurityAction.NoChange
import security.ssl.SecurityAction.Success

private val securityKey = SecurityState::class.simpleName!!

internal fun ReducerConfig.registerSecurityReducer() {
    val key = securityKey
    val reducer = securityReducer()
    // Registration may happen only once per config; a second call fails because the key set
    // already holds this key.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = rootReducer
    // Wraps the previous root reducer and reduces the security state under its own key.
    rootReducer = Reducer<MapState> { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // A missing or differently typed entry reaches the security reducer as null.
        mapState.put(key, reducer.reduce(mapState.map[key] as? SecurityState, action))
        mapState
    }
}

internal fun MapState.getSecurityState(): SecurityState? {
    return map[securityKey] as? SecurityState
}

internal fun securityReducer(): Reducer<SecurityState?> = Reducer { state, action ->
    reduceSecurity(state, action)
}

private fun reduceSecurity(state: SecurityState?, action: Any): SecurityState? {
    // Any action that is not a SecurityAction returns the state as given.
    return (action as? SecurityAction)?.let { securityAction ->
        val stateOrDefault = state ?: SecurityState()
        val sslUpdated = when (securityAction) {
            // NoChange yields the prior state, which may be null; the fallback below then keeps it
            // as it was.
            NoChange -> state
            Failure -> stateOrDefault.copy(errorUpdatingSsl = true)
            Success -> stateOrDefault.copy(sslUpdated = true)
        }

        sslUpdated ?: state
    } ?: state
}
