/*
 * Adds an InteractionState slice to a map-based store by wrapping the store's current reducer. The
 * wrapper runs the earlier reducer first and then stores the interaction reducer's output under
 * the class-name key, and interactionState reads that slice back. Installation may happen only
 * once per ReducerConfig, because the key must be new.
 */
package app.interaction.exchange

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.runtime.interaction.InteractionState

/**
 * The key is the class's simple name. The !! would throw only for a class without one, such as an
 * anonymous class.
 */
private val stateKey = InteractionState::class.simpleName!!

// Chains the interaction state reducer behind the existing map state reducer
internal fun ReducerConfig.installInteractionStateReducer() {
    val key = stateKey
    val interactionReducer = interactionStateReducer()
    // Calling this a second time on the same config fails here, so the reducer is never chained
    // twice.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    reducer = Reducer<MapState> { state, action ->
        val newState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The interaction reducer sees the state produced by the earlier reducer, and a missing or
        // wrongly typed entry reaches it as null.
        newState.set(key, interactionReducer.reduce(newState.map[key] as? InteractionState, action))
        newState
    }
}

internal val MapState.interactionState
    get() = map[stateKey] as? InteractionState

private fun interactionStateReducer(): Reducer<InteractionState> = Reducer(::reduceInteractionState)

/**
 * Only InteractionSendResult changes the data, storing the customer and brand data as a pair. The
 * other send events only make sure a state exists, and all other actions return the state
 * unchanged, even when it is null.
 */
private fun reduceInteractionState(state: InteractionState?, action: Any) = when (action) {
    is InteractionSendEvent -> when (action) {
        is InteractionSendEvent.InteractionSend,
        is InteractionSendEvent.InteractionSendProperties,
        is InteractionSendEvent.InteractionSendResponseCode,
        -> state ?: InteractionState()
        is InteractionSendEvent.InteractionSendResult ->
            (state ?: InteractionState()).copy(
                lastInteractionData = action.customerInteractionData to action.brandInteractionData,
            )
    }
    else -> state
}
