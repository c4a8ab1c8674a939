/*
 * Validates the login input and connectivity, then hands off to loginEpic by dispatching
 * PerformLoginStart. The first check that fails dispatches a matching PerformLoginFailure and
 * stops. Otherwise an ActivityActionStarted is dispatched, credentials are built from the inputs,
 * siteKey and server config, and PerformLoginStart carries them together with saveCredentials as
 * rememberMe. Any exception is rethrown wrapped in MxoException.
 */
package app.login

import app.auth.AuthAction.PerformLoginFailure
import app.auth.AuthAction.PerformLoginStart
import app.auth.create as createClientCredentials
import app.config.ConfigSelectors
import app.diagnostics.ActionErrorCode.PERFORM_LOGIN_ERROR_CONNECTIVITY
import app.diagnostics.ActionErrorCode.PERFORM_LOGIN_ERROR_MISSING_PASSWORD
import app.diagnostics.ActionErrorCode.PERFORM_LOGIN_ERROR_MISSING_USERNAME
import app.diagnostics.ActionErrorCode.PERFORM_LOGIN_FAILURE
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import designtime.loading.ActivityAction.ActivityActionStarted
import network.state.hasInternetSelector

fun performLogin(username: String?, password: String?, saveCredentials: Boolean) = ThunkAction<MapState> { _, dispatch, getState ->
    try {
        val state = getState()
        val siteKey = ConfigSelectors.siteKey(state)
        val hasInternet = hasInternetSelector(state)
        val serverConfig = ConfigSelectors.serverConfig(state)
        // The checks run in order and only the first match is dispatched. For example, an empty
        // username with no internet gives only PERFORM_LOGIN_ERROR_MISSING_USERNAME.
        when {
            username == null || username.isEmpty() -> dispatch(
                PerformLoginFailure(
                    PERFORM_LOGIN_ERROR_MISSING_USERNAME
                )
            )
            password == null || password.isEmpty() -> dispatch(PerformLoginFailure(PERFORM_LOGIN_ERROR_MISSING_PASSWORD))
            !hasInternet -> dispatch(PerformLoginFailure(PERFORM_LOGIN_ERROR_CONNECTIVITY))
            else -> {
                dispatch(ActivityActionStarted("Login"))
                // A null server config passes null. When createClientCredentials returns null, no
                // PerformLoginStart is dispatched, even though the activity has already been
                // started.
                createClientCredentials(username, password, siteKey, serverConfig?.value?.toString())?.let { credentials ->
                    dispatch(PerformLoginStart(clientCredentials = credentials, rememberMe = saveCredentials))
                }
                Unit
            }
        }
    } catch (exception: Exception) {
        // Covers exceptions from the selectors and from dispatch alike, tagging them with
        // PERFORM_LOGIN_FAILURE.
        throw MxoException(exception, PERFORM_LOGIN_FAILURE)
    }
}
