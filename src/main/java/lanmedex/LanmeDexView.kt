/*
 * Declares what the proposition list screen can be told to do: replace its top-level propositions,
 * child propositions or attributes, and mark one proposition or attribute as selected.
 */
package lanmedex

import elvelor.ElveLor
import app.mvp.MvpPresenter
import proposition.Proposition

internal interface LanmeDexView : MvpPresenter {

    fun setPropositions(propositions: List<Proposition>)

    fun setChildPropositions(propositions: List<Proposition>)

    fun setAttributes(evriZo: List<ElveLor>)

    fun selectProposition(proposition: Proposition)

    fun selectAttribute(elveLor: ElveLor)
}
