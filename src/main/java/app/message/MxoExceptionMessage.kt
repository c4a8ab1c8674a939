package app.message

import app.auth.hasResultSelector as isAuthTokenLoadedSelector
import app.auth.tokenSelector
import app.logging2.Logger2
import app.login.loginInProgressSelector
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import java.util.concurrent.CancellationException

/**
 * Dispatches an error message unless the exception was a cancellation, a message is already shown,
 * or a login is running without a loaded token.
 */
fun mxoExceptionMessageAction(
    mxoException: MxoException,
    onPositiveClick: () -> Unit = {}
): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, state ->
    try {
        // Only the direct cause is checked, so a cancellation wrapped more deeply is still shown.
        if (mxoException.cause is CancellationException) {
            // Cancellations are not shown to the user
            return@ThunkAction Unit
        }
        // Only show message to user if one is not already displayed
        if (hasMessageSelector(state())) {
            return@ThunkAction Unit
        }
        val isLoggedIn = isAuthTokenLoadedSelector(state())
        val clientCredentials = tokenSelector(state())

        // While a login is in progress, only show the message if already logged in with credentials
        if (loginInProgressSelector(state()) && (!isLoggedIn || clientCredentials == null)) {
            return@ThunkAction Unit
        }
        val action = errorAction(mxoException, onPositiveClick)

        // The error thunk runs inline with the same locator and state getter, and its result is
        // dispatched.
        dispatcher.dispatch(action.run(serviceLocator, dispatcher, state) ?: Unit)
    } catch (th: Throwable) {
        // Any failure is logged and swallowed, so the thunk still returns Unit.
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
        logger.error(th)
        Unit
    }
}
