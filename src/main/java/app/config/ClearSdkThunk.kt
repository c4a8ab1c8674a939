package app.config

import app.auth.AuthAction
import app.store.MapState
import app.thunk.ThunkAction

/**
 * Logs the user out of design time: the authentication is reset and the SDK switches to [sdkMode].
 */
fun clearSdkThunk(sdkMode: SdkMode): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatch, getState ->
    dispatch.dispatch(AuthAction.ResetAuthentication)
    sdkModeEpic(sdkMode).run(serviceLocator, dispatch, getState)
}
