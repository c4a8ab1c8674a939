/*
 * Presenter calls for the admin-config screen: toggle logging, reset, share logs.
 */
package adminconfig.ui

import app.mvp.ChipLifecycle

interface AdminConfigStatePresenter : ChipLifecycle<AdminConfigView> {
    fun setLogEnabled(enabled: Boolean)
    fun resetConfig()
    fun shareLog()
}
