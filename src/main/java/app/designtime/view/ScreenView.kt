/*
 * Binds a ChipLifecycle to ScreenListener and adds loading, visibility, error, message and dismiss
 * controls.
 */
package app.designtime.view

import app.mvp.ChipLifecycle

internal interface ScreenView : ChipLifecycle<ScreenListener> {

    fun setLoading(isLoading: Boolean)

    fun setVisible(visibility: Boolean)

    fun showError()

    fun showMessage(message: String)

    fun dismiss()
}
