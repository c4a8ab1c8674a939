/*
 * Operations a presenter drives on the overlay: content for an SDK mode, loading and error states,
 * visibility, activity attachment and teardown.
 */
package designtime.pokerchip.ui

import android.app.Activity
import app.config.SdkMode
import app.mvp.MvpPresenter

/**
 * MVP View
 */
internal interface OverlayView : MvpPresenter {
	fun showContent(sdkMode: SdkMode)
	fun showLoading()
	fun showError()
	fun setLoading(isLoading: Boolean)
	fun destroy()
	fun setVisible(visible: Boolean)
	fun attachActivity(currentActivity: Activity?)
}
