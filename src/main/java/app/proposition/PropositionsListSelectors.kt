/*
 * Derives view data from the propositions-list slice. The propositions default to an empty list
 * when the slice is absent, are sorted by name, and are then filtered by a case-insensitive
 * substring match on displayFilterByName. Other selectors expose the selected proposition and
 * whether it has a non-empty id.
 */
package app.proposition

import app.store.MapState
import app.util.InlineText
import com.zalbetia.mxo.internal.designtime.propositions.propositionslist.state.PropositionsListState
import app.selector.createSelector as mapSelector
import memoize.memoizePair
import memoize.memoizeSingle
import proposition.Proposition
import app.selector.Selector

private val state: Selector<MapState, PropositionsListState?> = Selector { mapState -> selectState(mapState) }

private val propositions: Selector<MapState, List<Proposition>> = memoizeSingle(state) { propositionsListState ->
    propositionsListState?.propositions ?: emptyList()
}

private val searchQuery: Selector<MapState, InlineText?> = mapSelector(state) { lanmeDexState ->
    lanmeDexState?.displayFilterByName?.let { InlineText(it) }
}

private val selectedPropositionSelector: Selector<MapState, Proposition?> = mapSelector(state) { lanmeDexState ->
    lanmeDexState?.selectedProposition
}

/**
 * compareBy treats a null name as smaller than any string, so nameless propositions sort first.
 * Ordering is by raw string, so "Cab" comes before "abc".
 */
private val sortedPropositions: Selector<MapState, List<Proposition>> = memoizeSingle(propositions) { propositionsList ->
    propositionsList.sortedWith(compareBy { it.name?.value })
}

private val filteredPropositionsSelector: Selector<MapState, List<Proposition>> =
    memoizePair(sortedPropositions, searchQuery) { allPropositions, query ->
        val queryLower = query?.value?.lowercase()
        // A null or empty query returns the sorted list itself. For query "Ab", queryLower is
        // "ab", so "Cab" and "abc" match, and a proposition with a null name is dropped by the
        // false fallback.
        if (allPropositions.isEmpty() || queryLower.isNullOrEmpty()) {
            allPropositions
        } else {
            allPropositions.filter { proposition ->
                proposition.name?.value?.lowercase()?.contains(queryLower) ?: false
            }.sortedWith(compareBy { it.name?.value })
        }
    }

/**
 * A null proposition or null id gives null, so isNullOrEmpty is true and the result is false. This
 * relies on selectedPropositionSelector being initialised on an earlier line.
 */
private val hasSelectedIdSelector: Selector<MapState, Boolean> = memoizeSingle(selectedProposition()) { proposition ->
    proposition?.id?.toString().isNullOrEmpty().not()
}

internal fun filteredPropositions(): Selector<MapState, List<Proposition>> = filteredPropositionsSelector

fun hasSelectedId(): Selector<MapState, Boolean> = hasSelectedIdSelector

internal fun selectedProposition(): Selector<MapState, Proposition?> = selectedPropositionSelector

private fun selectState(state: MapState): PropositionsListState? {
    return selectPropositionsListState(state)
}
