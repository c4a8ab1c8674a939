package propositions

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.propositions.PropositionsState
import propositions.PropositionsAction.AttributesLoading
import propositions.PropositionsAction.AttributesLoadingFailure
import propositions.PropositionsAction.PropositionsLoading
import propositions.PropositionsAction.PropositionsLoadingFailure

/**
 * The simple class name is the slice's key in the map state.
 */
private val STATE_KEY = PropositionsState::class.simpleName!!

/**
 * Adds the [PropositionsState] to the internal state map via a reducer registration.
 */
fun ReducerConfig.register() {
    val key = STATE_KEY
    val stateReducer = reducer()
    // Registering this slice twice throws, so each key appears once in the map.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = rootReducer
    // Chain the previous root reducer and store this slice's result under its key in the map state
    rootReducer = Reducer<MapState> { state, action ->
        val mapState = previousReducer.reduce(state, action)
            ?: throw IllegalArgumentException("expected state returned for map based state")
        // The slice reducer gets null when nothing is stored under the key or the stored value is
        // not a PropositionsState.
        mapState.put(key, stateReducer.reduce(mapState.asMap()[key] as? PropositionsState, action))
        mapState
    }
}

fun reducer() = Reducer<PropositionsState> { state, action ->
    reduce(
        state, action
    )
}

/**
 * @param state The [PropositionsState] to reduce; can be null if it does not exist already
 * @param action The redux action that will be used to transform the proposition state; expects [PropositionsAction]
 * @return updated reduced PropositionsState with modifications applied to the request state.
 */
private fun reduce(state: PropositionsState?, action: Any) = (action as? PropositionsAction)
    ?.let {
        (state ?: PropositionsState()).run {
            when (it) {
                is PropositionsLoading -> {
                    copy(
                        propositionsLoading = it.isLoading
                    )
                }
                is AttributesLoading -> {
                    copy(
                        attributesLoading = it.isLoading
                    )
                }
                is PropositionsLoadingFailure -> {
                    // Both failure kinds share lastError, so the later failure overwrites the
                    // earlier one.
                    copy(lastError = it.throwable)
                }
                is AttributesLoadingFailure -> {
                    copy(lastError = it.throwable)
                }
                PropositionsAction.Idle -> {
                    null
                }
            }
        }
    } ?: if (action == PropositionsAction.Idle) null else state
