/*
 * Derives admin config values from the app state: the config slice feeds the log directory and
 * both sharing flags, and the directory in turn feeds the log file.
 */
package adminconfig.epics

import com.zalbetia.mxo.internal.designtime.adminconfig.state.AdminConfigState
import java.io.File
import memoize.memoizeSingle
import app.store.MapState
import app.selector.Selector
import app.selector.createSelector

// Selectors over the admin config state.

private val adminConfigState: Selector<MapState, AdminConfigState?> = Selector { appState ->
    appState.getAdminConfigState()
}

private val logDirectory: Selector<MapState, String?> = createSelector(adminConfigState, LogDirectorySelector)

val shareAllowed: Selector<MapState, Boolean> = memoizeSingle(adminConfigState, SharingAllowedSelector)

/**
 * A null directory still gives a File, resolved from the child path alone.
 */
val logFile: Selector<MapState, File> = memoizeSingle(logDirectory, LogFileMapper)

private val sharingEnabled: Selector<MapState, Boolean> = memoizeSingle(adminConfigState, SharingEnabledSelector)
