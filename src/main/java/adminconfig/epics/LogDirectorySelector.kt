/*
 * Reads the log directory from the admin config, or null when there is no config.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.designtime.adminconfig.state.AdminConfigState

internal object LogDirectorySelector : (AdminConfigState?) -> String? {

    override fun invoke(state: AdminConfigState?): String? {
        return state?.logFileDirectory
    }
}
