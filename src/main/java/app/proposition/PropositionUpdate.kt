/*
 * Sealed hierarchy of proposition state updates; every subtype except Empty carries one payload,
 * and the selection and name filter may be null.
 */
package app.proposition

import kotlin.String as Name
import proposition.Proposition

sealed class PropositionUpdate {
    internal object Empty : PropositionUpdate()

    internal data class UpdateSelectedProposition(val proposition: Proposition?) : PropositionUpdate()
    internal data class UpdateFilterByName(val name: Name?) : PropositionUpdate()
    internal data class UpdatePropositions(val propositions: List<Proposition>) : PropositionUpdate()
}
