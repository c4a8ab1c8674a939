/*
 * Adds the propositions-list slice to a map-based store and defines how that slice changes.
 * registerReducer wraps the current root reducer: the previous reducer runs first, then this slice
 * is read from its result under stateKey, reduced, and put back. selectPropositionsListState reads
 * the same key, so writes and reads stay in step.
 */
package app.proposition

import app.config.StoreAction as Actions
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.designtime.propositions.propositionslist.state.PropositionsListState

fun ReducerConfig.registerReducer() {
    val key = stateKey
    val stateReducer = createReducer()
    // keys.add returns false for a key already present, so calling registerReducer twice on one
    // config throws IllegalArgumentException.
    require(keys.add(key)) { "Key $key has already been added." }
    val previousReducer = reducer
    // Wraps the current root reducer so this slice is reduced under its own key.
    reducer = Reducer { state, action ->
        val newState = requireNotNull(previousReducer.reduce(state, action)) {
            "expected state returned for map based state"
        }
        // The slice is read from the previous reducer's output, not the incoming state, so earlier
        // reducers' changes to this key are seen.
        newState.put(key, stateReducer.reduce(newState.asMap()[key] as? PropositionsListState, action))
        newState
    }
}

internal fun selectPropositionsListState(state: MapState?): PropositionsListState? {
    return (state?.asMap()?.get(stateKey) as? PropositionsListState)
}

private val stateKey = PropositionsListState::class.java.simpleName

private fun createReducer(): Reducer<PropositionsListState?> {
    return Reducer { state, action -> reduce(state, action) }
}

private fun reduce(
    state: PropositionsListState?,
    action: Any
): PropositionsListState? {
    // Updates on a missing slice start from a default PropositionsListState(). UpdatePropositions
    // also clears selectedProposition, because the old selection may not be in the new list.
    val updated = if (action is PropositionUpdate) {
        when (action) {
            is PropositionUpdate.UpdatePropositions -> {
                (state ?: PropositionsListState()).copy(
                    propositions = action.propositions,
                    selectedProposition = null
                )
            }

            // With an existing slice, Empty yields null here, then falls to the return below,
            // which keeps the prior state unless the action is Reset.
            PropositionUpdate.Empty -> {
                null
            }

            is PropositionUpdate.UpdateFilterByName -> {
                (state ?: PropositionsListState()).copy(displayFilterByName = action.name)
            }

            is PropositionUpdate.UpdateSelectedProposition -> {
                (state ?: PropositionsListState()).copy(selectedProposition = action.proposition)
            }
        }
    } else {
        null
    }
    // A missing result falls back to the reset check and then to the unchanged state.
    return updated ?: if (action is Actions.Reset) null else state
}
