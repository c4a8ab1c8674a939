/*
 * Proposition list, display-name filter and selection, all defaulting to null; Name is
 * kotlin.String.
 */
package com.zalbetia.mxo.internal.designtime.propositions.propositionslist.state

import kotlin.String as Name
import proposition.Proposition

internal data class PropositionsListState(val propositions: List<Proposition>? = null, val displayFilterByName: Name? = null, val selectedProposition: Proposition? = null)
