/*
 * Base for presenters tied to an Activity and a PreferencesView; subclasses must supply setLoading
 * and the chip window accessors of PreferencesContract.
 */
package capture.preferences.view

import android.app.Activity
import id.Presenter

abstract class BasePreferencesPresenter(
                                        activity: Activity,
                                        view: PreferencesView
) :
      Presenter<PreferencesView>(
            activity,
            view
      ),
      PreferencesContract
{
      abstract fun setLoading(isLoading: Boolean)
}
