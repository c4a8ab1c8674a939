/*
 * Screen contract; the connected presenter calls setEnabled whenever shareAllowed's result
 * changes.
 */
package adminconfig.ui

import app.mvp.MvpPresenter

interface AdminConfigView : MvpPresenter {
    fun setEnabled(enabled: Boolean)
}
