/*
 * Presenter for the preview panel view: reacts to mode choices, settings, exit and dismissal.
 */
package app.preview

import app.mvp.ChipLifecycle

interface PreviewPanelPresenter : ChipLifecycle<PreviewPanelView> {
    fun onLiveSelected()
    fun onExitPreview()
    fun dismiss()
    fun onInTheWorksSelected()
    fun onLaunchpadSelected()
    fun onSettingsClicked()
}
