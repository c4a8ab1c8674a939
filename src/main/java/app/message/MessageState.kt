/*
 * Keeps the optional MessageState under a fixed key in the map-based store state and reduces it
 * from MessageAction values. registerMessageReducer wraps the reducer already configured. The
 * previous reducer runs first on the whole map, and the message reducer then replaces only its own
 * entry. ShowMessage fills in a state, starting from a default one when none exists. ClearMessage
 * turns the entry into null, and other actions leave it unchanged.
 */
package app.message

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.ui.message.MessageState

/**
 * Registration and selectMessageState share this key.
 */
private val stateKey = MessageState::class.simpleName!!

/**
 * Registers the message state reducer snippet under its key in the map state
 */
internal fun ReducerConfig.registerMessageReducer() {
    val key = stateKey
    val messageReducer = messageReducer()
    // Registering a second time fails here, because the key is already in the set.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    reducer = Reducer { state, action ->
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        } as MapState
        val subState = mapState.map[key]
        mapState.put(key, messageReducer.reduce(subState as? MessageState, action))
        mapState
    }
}

/**
 * Optional selector for the message state
 */
internal fun MapState.selectMessageState(): MessageState? = map[stateKey] as? MessageState

/**
 * Message reducer
 */
internal fun messageReducer(): Reducer<MessageState?> = Reducer { state, action ->
    (action as? MessageAction)?.let { messageAction ->
        val reducedState = state ?: MessageState()

        when (messageAction) {
            MessageAction.ClearMessage -> null

            is MessageAction.ShowMessage -> reducedState.copy(
                message = messageAction.message,
                title = messageAction.title,
                positiveText = messageAction.positiveText,
                onPositiveClick = messageAction.positiveClick,
                negativeText = messageAction.negativeText,
                onNegativeClick = messageAction.negativeClick
            )
        }
    } ?: if (action == MessageAction.ClearMessage) null else state
}
