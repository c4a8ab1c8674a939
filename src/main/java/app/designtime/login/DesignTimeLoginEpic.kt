package app.designtime.login

import com.zalbetia.mxo.internal.designtime.ui.DesignTimeActivityLauncher.launcher
import app.config.ConfigSelectors
import app.config.runtimeOnly
import app.diagnostics.ActionErrorCode
import app.login.LoginAction
import app.navigation.hasStackSelector
import app.navigation.navigateToDirection
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException

/**
 * Shows the Login and navigates to the [LoginScreen] when the Runtime is ready and the SDK
 * is not running as Runtime only.
 */
fun designTimeLoginEpic(): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatch, getState ->

    try {
        val state = getState()
        val isRuntimeReady = ConfigSelectors.runtimeReady(state)
        val isRuntimeOnly = runtimeOnly(state)

        // The Login is never shown if the Runtime is not ready
        if (isRuntimeReady && isRuntimeOnly.not()) {

            // ShowLogin is dispatched first; the stack check below reads a fresh state so it sees
            // this dispatch.
            dispatch(LoginAction.ShowLogin)

            // Whether a navigation stack existed before navigating to the Login
            val hadStackInitially = hasStackSelector(getState())

            // Runs only after the stack was checked, so that check reflects the stack before this
            // navigation.
            navigateToDirection(LoginScreen).run(serviceLocator, dispatch, getState)

            // Without a prior navigation stack the design time UI is launched as well
            if (hadStackInitially.not()) {
                launcher().run(serviceLocator, dispatch, getState)
            }
        }
    } catch (e: Exception) {
        // A failure in any step is rethrown with the opening error code; steps already run are not
        // undone.
        throw MxoException(
            cause = e,
            systemCode = ActionErrorCode.ERROR_OPENING_LOGIN_ACTIVITY
        )
    }
}
