/*
 * Treats sharing as allowed only when file logging is on; a null config gives false.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.designtime.adminconfig.state.AdminConfigState

internal object SharingAllowedSelector : (AdminConfigState?) -> Boolean {

    override fun invoke(state: AdminConfigState?): Boolean {
        return state?.isLoggingToFile ?: false
    }
}
