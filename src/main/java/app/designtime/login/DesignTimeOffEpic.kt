package app.designtime.login

import app.auth.AuthorizationStateSelectors
import app.config.SdkMode
import app.config.previewModes
import app.config.runtimeMode
import app.config.sdkModeEpic
import app.diagnostics.ActionErrorCode
import app.login.LoginAction
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException

/**
 * Hides the Login. Before that, turns the Design Time off when the SDK is in a preview mode
 * and no authorization result is available.
 */
fun designTimeOffEpic(): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatch, getState ->

    try {
        // The state is read once, so the mode check does not see changes made by the nested epic.
        val state = getState()
        val mode = runtimeMode(state)

        // In a preview mode without an authorization result
        if (mode in previewModes
            && AuthorizationStateSelectors.hasResultSelector(state).not()
        ) {
            // Run this epic directly to do the cleanup work
            sdkModeEpic(SdkMode.DESIGN_TIME_OFF).run(serviceLocator, dispatch, getState)
        }

        // Always hide the Login
        dispatch(LoginAction.HideLogin)
    } catch (e: Exception) {
        // Any failure, including one from the nested epic, is rethrown with the closing error
        // code; HideLogin is then never dispatched.
        throw MxoException(
            cause = e,
            systemCode = ActionErrorCode.ERROR_CLOSING_LOGIN_ACTIVITY
        )
    }
}
