/*
 * Builds a thunk that turns an MxoException into a localized message dialog dispatched through the
 * store. Texts are looked up from the located StringLookup by the exception's system code, with
 * literal fallbacks. No dialog is shown for cancellations or while one is already displayed, and
 * any Throwable raised while building or dispatching is caught and logged.
 */
package app.message

import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.resources.Message2
import app.resources.Title
import app.resources4.StringLookup
import app.resources4.getFormattedText
import app.resources4.getPositiveText
import app.resources4.getTitleText
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import java.util.concurrent.CancellationException

/**
 * Helper function to create thunk that shows an error dialog
 */
fun errorAction(
    mxoException: MxoException,
    onPositiveClick: () -> Unit = ExceptionDialogNoOp
) = ThunkAction<MapState> { serviceLocator, dispatcher, state ->
    return@ThunkAction handleError(mxoException, onPositiveClick, serviceLocator, dispatcher, state)
}

/**
 * Handle error to show dialog
 */
private fun handleError(
    mxoException: MxoException,
    onPositiveClick: () -> Unit,
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    state: () -> MapState
) = try {
    // Cancelled work is not reported as an error, so a wrapped CancellationException produces
    // nothing.
    if (mxoException.cause is CancellationException) {
        // No dialog
    } else {
        // Only show if message dialog is not currently displayed
        if (!hasMessageSelector(state())) {
            val localization = serviceLocator.locate(
                ServiceLocatorKeyCommon.COMMON_LOCALIZATION
            ) as? StringLookup

            // A missing lookup is logged but not fatal; the text helpers still run with null and
            // the literal fallbacks apply.
            if (localization == null) {
                val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
                logger.log(
                    CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                    null,
                    StringLookup::class.simpleName
                )
            }

            // The system code keys every text lookup below, and the params become the message's
            // format arguments.
            val systemCode = mxoException.systemCode
            val messageParams = mxoException.messageParams
            val message = getFormattedText(localization, 
                systemCode,
                *messageParams.toTypedArray()
            ) ?: "error"

            val title = getTitleText(localization, 
                systemCode
            ) ?: "error"

            // Button text falls back first to the generic th_error entry, then to the literal.
            val positive = getPositiveText(localization, systemCode)
                ?: localization?.get("th_error")
                ?: "error"

            // The caller's onPositiveClick rides along in the action, defaulting to a callback
            // that does nothing.
            dispatcher.dispatch(
                MessageAction.ShowMessage(
                    Message2(message),
                    Title(title),
                    Message2(positive),
                    onPositiveClick
                )
            )
        } else {
            Unit
        }
    }
} catch (e: Throwable) {
    // The logger itself may be absent, so NO_OP keeps this handler from failing.
    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
    logger.logThrowable(e)
}
