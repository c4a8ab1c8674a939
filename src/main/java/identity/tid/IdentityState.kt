/*
 * Adds an identity slice to the map-based AppState and defines how identity result actions change
 * it. installIdentityState chains a reducer after the existing one, so each action passes through
 * the earlier reducers first. identityReducer then runs, and its output is stored under the
 * IdentityState class name, which getIdentityState reads back.
 */
package identity.tid

import app.config.StoreAction
import app.store.AppState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.identity.IdentityState
import identity.tid.IdentityResult.IdentityCleared
import identity.tid.IdentityResult.IdentityIdle
import identity.tid.IdentityResult.IdentityLoadTIDFailure
import identity.tid.IdentityResult.IdentityLoadTIDSuccess
import identity.tid.IdentityResult.IdentityLoading
import identity.tid.IdentityResult.IdentityPending
import identity.tid.IdentityResult.IdentityPersistTidFailure
import identity.tid.IdentityResult.IdentityUpdateTid

/**
 * This string is the slice's key both in the config's keys and in AppState.map.
 */
private val stateKey = IdentityState::class.qualifiedName!!

fun ReducerConfig.installIdentityState() {
    // The previous reducer is captured before reassignment, so the wrapper calls it rather than
    // itself.
    val reducer = reducer
    val identityReducer = identityReducer()
    // On a second install the key is already present, add returns false, and require throws.
    require(keys.add(stateKey)) { "Key $stateKey has already been added." }
    // wrap the current reducer so the identity slice is reduced after it
    this.reducer = Reducer { state, action ->
        val newState = requireNotNull(reducer.reduce(state, action)) { "expected state returned for map based state" }
        // The slice is read with a safe cast, so a missing entry reaches identityReducer as null.
        newState.put(stateKey, identityReducer.reduce(newState.map[stateKey] as? IdentityState, action))
        newState
    }
}

fun AppState.getIdentityState(): IdentityState? = map[stateKey] as? IdentityState

fun identityReducer() = Reducer<IdentityState?> { state, action ->
    when (action) {
        is StoreAction.Init -> { // empty tid on cold start
            // Only tid is reset, so persist and loading flags keep their values across Init.
            state?.copy(tid = null) ?: IdentityState() // return the current state, or a new state if null
        }
        is IdentityResult -> (state ?: IdentityState()).let { currentState ->
            when (action) {
                is IdentityUpdateTid -> {
                    currentState.copy(tid = action.tid)
                }
                IdentityIdle -> {
                    // Idle marks a persist as in progress and drops any earlier persist error. The
                    // persist epic later answers with Loading or with a persist failure.
                    currentState.copy(isPersistingTid = true, persistTidErrorCode = null, persistTidError = null)
                }
                IdentityLoading -> {
                    // Loading ends the persist with no error. A null tid in the persist epic sends
                    // nothing, so the flag can stay set.
                    currentState.copy(isPersistingTid = false, persistTidErrorCode = null, persistTidError = null)
                }
                is IdentityPersistTidFailure -> {
                    currentState.copy(isPersistingTid = false, persistTidErrorCode = action.systemCode, persistTidError = action.throwable)
                }
                IdentityCleared -> {
                    currentState.copy(tid = null)
                }
                IdentityPending -> {
                    // Pending sets the flag that a later load success or failure clears.
                    currentState.copy(isLoadingTid = true)
                }
                is IdentityLoadTIDSuccess -> {
                    currentState.copy(tid = action.tid, isLoadingTid = false)
                }
                is IdentityLoadTIDFailure -> {
                    // A failed load also drops any held tid, for example one set by
                    // IdentityUpdateTid before the load finished.
                    currentState.copy(isLoadingTid = false, tid = null)
                }
            }
        }
        else -> state
    }
}
