/*
 * Contract for the preview panel view, which is itself an MvpPresenter. It shows or hides the
 * panel for an SdkMode and fills its customer, attribute, title, subtitle, status and message
 * text. It also toggles enablement and live mode and attaches to an activity.
 */
package app.preview

import android.app.Activity
import app.mvp.MvpPresenter
import app.config.SdkMode
import app.util.InlineText

interface PreviewPanelView : MvpPresenter {
    fun showPreview(previewMode: SdkMode)
    fun hide()
    fun destroy()
    fun showCustomerInfo(name: InlineText?, email: String?)
    fun showAttributes(key: InlineText?, value: String?)
    fun setEnabled(enabled: Boolean)
    fun setLiveMode(enable: Boolean, activity: Activity?)
    fun setStatusRes(resId: Int)
    fun setMessageRes(resId: Int)
    fun setSubtitle(text: String?)
    fun setTitle(text: String?)
    fun attachActivity(activity: Activity)
    fun setVisibleInformation(info: PreviewPanelVisibleInformation)
}
