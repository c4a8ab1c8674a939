/*
 * Declares a View type whose presenter is a BasePreferencesPresenter.
 */
package capture.preferences.view

import id.View

interface PreferencesView : View<BasePreferencesPresenter>
