package lanmedex

import elvelor.ElveLor
import app.mvp.ChipLifecycle
import proposition.Proposition

/**
 * This is the presenter side of the proposition list, tied to LanmeDexView through
 * ChipLifecycle.
 */
internal interface LanmeDexPresenter : ChipLifecycle<LanmeDexView> {

    fun showTitle(title: String?)

    fun showAttribute(attribute: ElveLor?)

    fun showPropositions(proposition: List<Proposition>)

    fun showSelectedProposition(proposition: Proposition?)

    fun onRefresh()
}
