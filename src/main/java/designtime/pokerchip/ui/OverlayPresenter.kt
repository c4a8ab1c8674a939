/*
 * Overlay presenter lifecycle bound to OverlayView, with show, hide and dismiss events.
 */
package designtime.pokerchip.ui

import app.mvp.ChipLifecycle

internal interface OverlayPresenter : ChipLifecycle<OverlayView> {
	fun onShow()
	fun onHide()
	fun onDismiss()
}
