/*
 * View contract bound to a ScreenHost, with title, enabled, refresh and reload calls.
 */
package app.screen

import app.mvp.ChipLifecycle

interface ScreenView : ChipLifecycle<ScreenHost> {
    fun setTitle(title: String)
    fun setEnabled(enabled: Boolean)
    fun refresh()
    fun reload()
}
