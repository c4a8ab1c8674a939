package app.customer.ui

import app.mvp.ChipLifecycle
import app.util.InlineText
import elvelor.ElveLor

/**
 * MVP view of the customer attribute selection component.
 */
interface ElveLorView : ChipLifecycle<ElveLorPresenter> {
    /**
     * Informs the user of the message supplied.
     */
    fun showMessage(message: InlineText?)

    /**
     * Informs the user of the selected attribute
     */
    fun onAttributeSelected(attribute: ElveLor?)

    /**
     * Used to dismiss the view
     */
    fun dismiss()
}
