package app.message

import app.auth.hasResultSelector as isAuthTokenLoadedSelector
import app.auth.tokenSelector
import app.logging2.LogRecord
import app.logging2.Logger2
import app.login.loginInProgressSelector
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * Dispatches the system code message unless a message is already shown or a login is running
 * without a loaded token.
 */
fun systemCodeMessageAction(
    systemCode: LogRecord,
    formatArgs: List<Any>? = null,
    onPositiveClick: () -> Unit = {},
    onNegativeClick: (() -> Unit)? = null
): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, state ->
    try {
        // Only show message to user if one is not already displayed
        if (hasMessageSelector(state())) {
            return@ThunkAction Unit
        }
        // state() is read again for each check, so each selector sees the current store state.
        val isLoggedIn = isAuthTokenLoadedSelector(state())
        val clientCredentials = tokenSelector(state())

        // While a login is in progress, only show the message if already logged in with credentials
        if (loginInProgressSelector(state()) && (!isLoggedIn || clientCredentials == null)) {
            return@ThunkAction Unit
        }
        val action = systemCodeAction(
            systemCode, formatArgs, onPositiveClick, onNegativeClick
        )

        // The message thunk runs inline and only its result is dispatched.
        dispatcher.dispatch(action.run(serviceLocator, dispatcher, state) ?: Unit)
    } catch (th: Throwable) {
        // Errors raised while showing the message are only logged
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.error(th)
        Unit
    }
}
