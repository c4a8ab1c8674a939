/*
 * View side of the capture preferences screen: shows the entry list or one entry.
 */
package capture.preferences.presenter

import app.mvp.MvpPresenter
import preferences.PreferenceKey

interface CapturePreferencesView : MvpPresenter
{
      fun showEntries(entries: List<PreferenceKey>)
      fun showEntry(attribute: PreferenceKey)
}
