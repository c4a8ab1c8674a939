/*
 * Presenter contract for the capture preferences screen: its lifecycle plus opening one preference
 * entry.
 */
package capture.preferences.presenter

import app.mvp.ChipLifecycle
import preferences.PreferenceKey

interface CapturePreferencesContract : ChipLifecycle<CapturePreferencesView>
{
      fun openEntry(entry: PreferenceKey)
}
