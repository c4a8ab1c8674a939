/*
 * Defines the actions the propositions reducer handles: loading flags and failures for
 * propositions and attributes, plus Idle, which clears the state slice.
 */
package propositions

internal sealed class PropositionsAction {
    data class PropositionsLoading(val isLoading: Boolean) : PropositionsAction()
    data class AttributesLoading(val isLoading: Boolean) : PropositionsAction()
    data class PropositionsLoadingFailure(val throwable: Throwable) : PropositionsAction()
    data class AttributesLoadingFailure(val throwable: Throwable) : PropositionsAction()

    object Idle : PropositionsAction()
}
