package com.zalbetia.mxo.internal.designtime.propositions.propositionslist.state

import model.Name
import proposition.Proposition

/**
 * Propositions default to null, a value distinct from an empty list.
 */
data class PropositionsListState(val propositions: List<Proposition>? = null, val displayFilterByName: Name? = null, val selectedProposition: Proposition? = null)
