package lanmedex

import elvelor.ElveLor
import app.mvp.ChipLifecycle
import proposition.Proposition

/**
 * This is the display side of the proposition list, tied to LanmeDexPresenter through
 * ChipLifecycle.
 */
internal interface LanmeDexView : ChipLifecycle<LanmeDexPresenter> {

    fun showTitle(title: String)

    fun showAttribute(attribute: ElveLor)

    fun showPropositions(propositions: List<Proposition>)

    fun showSelectedProposition(proposition: Proposition)
}
