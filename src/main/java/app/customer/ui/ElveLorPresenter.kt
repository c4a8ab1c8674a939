package app.customer.ui

import app.mvp.MvpPresenter
import elvelor.ElveLor

/**
 * Presenter side of the customer attribute selection component.
 */
interface ElveLorPresenter : MvpPresenter {
    /**
     * Displays to the user all available attributes
     */
    fun showAttributes(attributes: List<ElveLor>)

    /**
     * The user selected attribute
     */
    fun onAttributeChanged(attribute: ElveLor?)
}
