/*
 * Builds a thunk that shows a localized dialog for a log record's system code, with optional
 * negative text and callback. Title, message and both button texts are looked up from the located
 * StringLookup by that code, with literal fallbacks, and dispatched as one ShowMessage action.
 * Nothing is dispatched while a message is already displayed, and any Throwable is caught and
 * logged.
 */
package app.message

import app.diagnostics.CoreErrorCode
import app.logging2.LogRecord
import app.logging2.Logger2
import app.resources.Message2
import app.resources.Title
import app.resources4.StringLookup
import app.resources4.getFormattedText
import app.resources4.getNegativeText
import app.resources4.getPositiveText
import app.resources4.getTitleText
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon

/**
 * Helper function to create thunk that shows an error dialog
 */
fun systemCodeAction(
    systemCode: LogRecord,
    messageParams: List<Any>? = null,
    onPositiveClick: () -> Unit = SystemCodeDialogNoOp,
    negativeClick: (() -> Unit)? = null
) = ThunkAction<MapState> { serviceLocator, dispatcher, state ->
    return@ThunkAction handleSystemCode(
        systemCode,
        messageParams,
        onPositiveClick,
        negativeClick,
        serviceLocator,
        dispatcher,
        state
    )
}

/**
 * Handle system code to show dialog
 */
private fun handleSystemCode(
    systemCode: LogRecord,
    messageParams: List<Any>?,
    onPositiveClick: () -> Unit,
    negativeClick: (() -> Unit)?,
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    state: () -> MapState
) = try {
    // Only show if message dialog is not currently displayed
    if (!hasMessageSelector(state())) {
        val localization = serviceLocator.locate(
            ServiceLocatorKeyCommon.COMMON_LOCALIZATION
        ) as? StringLookup

        // Only logged: the lookups below accept a null localization and fall back to literal text.
        if (localization == null) {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
            logger.log(
                CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                null,
                StringLookup::class.simpleName
            )
        }

        // The params, possibly null, are spread as the format's arguments.
        val message = getFormattedText(localization, 
            systemCode,
            *messageParams.orEmpty().toTypedArray()
        ) ?: "error"

        val title = getTitleText(localization, 
            systemCode
        ) ?: "error"

        // Positive text tries the code's own entry, then th_error, then the literal error.
        val positive = getPositiveText(localization, 
            systemCode
        ) ?: localization?.get("th_error") ?: "error"

        // No fallback here: a null negative text is passed on as null alongside negativeClick.
        val negative = getNegativeText(localization, 
            systemCode
        )

        dispatcher.dispatch(
            MessageAction.ShowMessage(
                Message2(message),
                Title(title),
                Message2(positive),
                onPositiveClick,
                negative?.let { Message2(it) },
                negativeClick
            )
        )
    } else {
        // Nothing is dispatched; this code's message is dropped while another is shown.
        Unit
    }
} catch (e: Throwable) {
    // Failures in lookup or dispatch end here, logged through NO_OP if no logger is registered.
    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP
    logger.logThrowable(e)
}
