/*
 * Adds an identity transfer slice to a map based root reducer and reads it back. Each action first
 * runs through the previous root reducer, then through reduce, which rewrites the entry keyed by
 * the state class name. register is allowed once per ReducerConfig, because a second call fails on
 * the duplicate key.
 */
package identity.transfer

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.identity.transfer.state.IdentityTransferState

private val stateKey = IdentityTransferState::class.simpleName!!

/**
 * Adds the identity transfer reducer to the map based root reducer, storing its state under [stateKey].
 */
internal fun ReducerConfig.register() {
    val key: String = stateKey
    val identityReducer: Reducer<IdentityTransferState?> = reducer()
    // The add returns false if the key is already present, and require then throws.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = rootReducer
    rootReducer = Reducer { previousState, action ->
        val mapState = requireNotNull(previousReducer.reduce(previousState, action)) {
            "expected state returned for map based state"
        } as MapState
        mapState.apply {
            val state: IdentityTransferState? = asMap()[key] as? IdentityTransferState
            val newState: IdentityTransferState? = identityReducer.reduce(state, action)
            put(key, newState)
        }
    }
}

internal fun MapState.getIdentityTransferState(): IdentityTransferState? =
    asMap()[stateKey] as? IdentityTransferState

internal fun reducer(): Reducer<IdentityTransferState?> =
    Reducer(::reduce)

/**
 * The update action sets the flag, building a default state when none exists. Any other action
 * turns a null state into a default one and otherwise returns the state unchanged.
 */
private fun reduce(state: IdentityTransferState?, action: Any): IdentityTransferState =
    when {
        action is IdentityTransferAction.UpdateIdentityTransferDisabled -> {
            state?.copy(isIdentityTransferDisabled = action.disable)
                ?: IdentityTransferState(isIdentityTransferDisabled = action.disable)
        }
        state == null -> {
            IdentityTransferState()
        }
        else -> {
            state
        }
    }
