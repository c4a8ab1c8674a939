/*
 * Turns each root-check interaction action into a short toast. The localization lookup is fetched
 * from the service locator and the action's text key is formatted on the IO dispatcher, and the
 * toast is then shown on the main dispatcher using the current activity from app state. Each
 * flowOn sets the dispatcher for the operators above it, back to the previous flowOn. Every shown
 * message maps to NO_OP, so the epic never dispatches new actions.
 */
package app.toast

import activitylifecycle.activitySelector
import android.widget.Toast
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.interaction.InteractionResult
import app.logging2.Logger2
import app.resources4.StringLookup
import app.resources4.getFormattedText
import app.store.AppState
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach

/** Shows a toast with the localized text of each [InteractionResult.RootCheckType] action. */
internal fun toastEpic(coroutineDispatchers: DispatcherProvider): Epic<AppState> = Epic { serviceLocator, actions, getState ->
    actions
        .filterIsInstance<InteractionResult.RootCheckType>()
        .mapNotNull { action ->
            val localization = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOCALIZATION) as? StringLookup ?: run {
                // Without a registered logger, Logger2.NONE is used instead.
                val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NONE
                logger.d(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, StringLookup::class.simpleName)
                null
            }
            // mapNotNull drops the action when this returns null, so no toast appears.
            getFormattedText(localization, action.textKey)
        }
        .flowOn(coroutineDispatchers.io)
        .onEach { message ->
            val currentActivity = activitySelector(getState())
            // With no current activity, the message is dropped and not queued.
            if (currentActivity != null) {
                // Toast.makeText requires the 'Current Activity Context'.
                // Show a Toast message as long as there is a current activity
                Toast.makeText(currentActivity, message, Toast.LENGTH_SHORT).show()
            }
        }
        .flowOn(coroutineDispatchers.main)
        .map { EpicOutput.NO_OP }
        .catch { e ->
            val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NONE
            // The error is logged and the flow completes, so later actions are no longer handled.
            logger.b(e)
        }
        .flowOn(coroutineDispatchers.default)
}
