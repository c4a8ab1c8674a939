package capture.preferences.presenter

import app.mvp.MvpView
import preferences.PreferenceKey

/**
 * showEntries receives the full item list, and showEntry receives the currently selected key.
 */
interface CapturePreferencesView : MvpView
{
      fun showEntries(entries: List<PreferenceKey>)
      fun showEntry(attribute: PreferenceKey)
}
