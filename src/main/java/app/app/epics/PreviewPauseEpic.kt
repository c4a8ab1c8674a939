package app.app.epics

import app.navigation.hasStackSelector
import app.navigation.navigateToDirection
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.designtime.adminconfig.ui.AdminConfigScreen
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher.launcher

/**
 * The preview panel's SDK settings button: pauses the preview for the admin configuration screen.
 */
object PreviewPauseEpic {

    /** Opens the admin configuration screen, and the design-time activity when no screen is open. */
    fun stop(): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatch, getState ->
        val hadStack = hasStackSelector(getState())
        navigateToDirection(AdminConfigScreen).run(serviceLocator, dispatch, getState)
        if (!hadStack) {
            launcher().run(serviceLocator, dispatch, getState)
        }
    }
}
