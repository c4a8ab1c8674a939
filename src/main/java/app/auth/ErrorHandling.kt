/*
 * Reacts to a failed network call with the given HTTP status code by showing one dialog and
 * resetting session state. It reads the store once and returns early if a message is already
 * pending. Otherwise it may log the user out through the SDK-clearing thunk before building the
 * dialog. Dismissing the dialog only clears the navigation stack. Its action also drops the access
 * token and, for client-error codes, runs the design-time login epic.
 */
package app.auth

import app.config.SdkMode
import app.config.clearSdkThunk
import app.designtime.login.designTimeLoginEpic
import app.diagnostics.SystemCodeUiMessage
import app.diagnostics.UiErrorCode
import app.dialog2.DialogAction
import app.message.hasMessageSelector
import app.navigation.NavigationAction
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import http.HttpResponseCode
import network.state.hasInternetSelector

/**
 * Handles displaying a network error and logging out the user.
 */
internal fun errorThunk(code: Int): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
    try {
        val state = getState()
        if (hasMessageSelector.invoke(state)) {
            // There is already a message to display.
            return@ThunkAction Unit
        }

        val isLoading = loadingSelector.invoke(state)
        val token = tokenSelector.invoke(state)
        val isInternetAvailable = hasInternetSelector.invoke(state)

        // Logout runs at once when there is no token or nothing was loading; a loading session
        // with a token keeps its token until the dialog action clears it.
        if (token == null || !isLoading) {
            // Log out the user.
            dispatcher.dispatch(clearSdkThunk(SdkMode.DESIGN_TIME_OFF).run(serviceLocator, dispatcher, getState) ?: Unit)
        }

        val onDismissed = {
            // Clear the nav stack.
            dispatcher.dispatch(NavigationAction.UpdateNavigationStack(null))
            Unit
        }

        val action = {

            dispatcher.dispatch(AuthAction.UpdateAuthenticationAccessToken(null))

            // Clear the nav stack.
            dispatcher.dispatch(NavigationAction.UpdateNavigationStack(null))

            // Try and sign into the design time site.
            if (code in HttpResponseCode.CODE_RANGE_CLIENT_ERROR) {
                dispatcher.dispatch(designTimeLoginEpic().run(serviceLocator, dispatcher, getState) ?: Unit)
            }

            Unit
        }

        val uiMessage = SystemCodeUiMessage(
            when {
                !isInternetAvailable -> "no_internet"

                // Example: code 401 while loading with a token and internet gives
                // network_401_auto_login; the same code with a null token falls through to
                // network_405_auto_login, as does any 405.
                isLoading && token != null && code != HttpResponseCode.CODE_405_SESSION_EXPIRED.value -> when (code) {
                    HttpResponseCode.CODE_401_UNAUTHORIZED.value -> "network_401_auto_login"
                    HttpResponseCode.CODE_403_FORBIDDEN.value -> "network_403_auto_login"
                    HttpResponseCode.CODE_500_INTERNAL_SERVER_ERROR.value -> "network_500"
                    HttpResponseCode.CODE_503_SERVICE_UNAVAILABLE.value -> "network_503"
                    else -> "network_error"
                }

                else -> "network_405_auto_login"
            }
        )

        dispatcher.dispatch(DialogAction.DialogShow(uiMessage, null, action, onDismissed))

    } catch (exception: Exception) {
        // Any failure, including one from the nested thunks, surfaces as a single MxoException
        // with SHOW_INVALID_ERROR.
        throw MxoException(exception, UiErrorCode.SHOW_INVALID_ERROR)
    }
}
