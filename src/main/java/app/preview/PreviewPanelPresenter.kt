package app.preview

import app.mvp.ChipLifecycle

/**
 * Presenter paired with a [PreviewPanelView] through [ChipLifecycle].
 */
interface PreviewPanelPresenter : ChipLifecycle<PreviewPanelView> {
    fun showPanel()
    fun reset()
    fun dismiss()
    fun onStart()
    fun onResume()
    fun onPause()
}
