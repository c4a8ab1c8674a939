/*
 * Reports sharing enabled only while the admin config is open; a null config yields false.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.designtime.adminconfig.state.AdminConfigState

internal object SharingEnabledSelector : (AdminConfigState?) -> Boolean {

    override fun invoke(state: AdminConfigState?): Boolean {
        return state?.isAdminConfigOpen ?: false
    }
}
