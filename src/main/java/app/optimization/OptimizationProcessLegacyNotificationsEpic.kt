/*
 * Turns successful interaction-send results into posted legacy notifications. The epic wraps
 * createFlow, which keeps only InteractionSendResult actions that carry success data with
 * optimization points. It hands each one to processLegacyNotifications and emits one NoOp per
 * action handled. processLegacyNotifications locates its services, parses JSON optimization points
 * into actions and builds a notification for each action whose markup can be created. It then
 * posts each notification to the manager.
 */
package app.optimization

import app.epic.Epic
import app.epic.EpicOutput
import app.config.designTimeOn
import app.config.serverConfig
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.InteractionSendEvent
import app.logging.Logger
import app.drarevan.createMarkup
import app.runtime.MediaType
import app.serialization.createJson
import app.store.AppState
import app.store.Store
import com.zalbetia.mxo.internal.legacy.LegacyNotification
import com.zalbetia.mxo.internal.legacy.LegacyNotificationManager
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyOptimization
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.serialization.json.Json

/**
 * Returns without posting anything when design time is on, the notification manager is not
 * registered, or the interaction URI path or server base URI is null. A missing store or Json
 * format falls back to a default instead of aborting.
 */
private fun processLegacyNotifications(
    getState: () -> AppState,
    serviceLocator: ServiceLocator,
    interactionSendResultAction: InteractionSendEvent.InteractionSendResult,
    successInteractionData: BrandInteractionData.SuccessInteractionData,
) {
    val state = getState()
    if (designTimeOn(state)) {
        return
    }

    // locate shared service
    val legacyNotificationManager = serviceLocator.locate(
        ServiceLocatorKeyOptimization.OPTIMIZATION_LEGACY_NOTIFICATION_MANAGER
    ) as? LegacyNotificationManager ?: run {
        // The logger lookup has its own default, so the missing-service error is reported even
        // without a registered logger.
        val logger: Logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
            ?: Logger.default
        logger.error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, LegacyNotificationManager::class.simpleName)
        return
    }

    // locate shared service
    val store =
        serviceLocator.locate(ServiceLocatorKeyState.STORE) as? Store<*> ?: Store.default

    // locate shared service
    val json = serviceLocator.locate(ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT) as? Json
        ?: Json(createJson()) { }

    // One null path skips every optimization point of this result, not just one.
    val relativePath = successInteractionData.interaction.uri?.path ?: return

    val serverBaseUri = serverConfig(state)?.value?.toString() ?: return

    // Only points with a non-empty path, non-empty data and JSON media type reach parseActions,
    // and one point can yield several actions. An action is dropped if createMarkup returns null
    // for its markup, or if LegacyNotification.create returns null. For example, three parsed
    // actions with one bad markup post two notifications, in list order.
    successInteractionData
        .optimizationPoints
        .filter { !it.path?.value.isNullOrEmpty() }
        .filter { it.data.value.isNotEmpty() }
        .filter { it.mimeType == MediaType.JSON }
        .flatMap { optimizationPoint ->
            parseActions(
                optimizationPoint,
                json,
            )
        }
        .filter { optimizeAction -> createMarkup(optimizeAction.markup, json) != null }
        .mapNotNull { optimizeAction ->
            LegacyNotification.create(
                relativePath,
                optimizeAction.markup,
                serverBaseUri,
            )?.also { notification ->
                notification.setStore(store)
                // The asset's responses are what a tap on the notification answers with.
                notification.setResponses(optimizeAction.asset?.responses.orEmpty())
                // Copies isAutomatic from the triggering result onto every notification built from
                // it.
                notification.setAutomatic(interactionSendResultAction.isAutomatic)
            }
        }
        .forEach { notification ->
            legacyNotificationManager.post(notification)
        }
}

/**
 * Passes the locator, action stream and state getter from the epic runtime straight to createFlow.
 */
internal fun optimizationProcessLegacyNotificationsEpic(epicDispatchers: DispatcherProvider): Epic<AppState> =
    Epic<AppState> { locator, actions, getState ->
        createFlow(epicDispatchers, locator, actions, getState)
    }

private fun createFlow(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<*>,
    getState: () -> AppState,
): Flow<EpicOutput.NoOp> {
    // Every action that is not an InteractionSendResult is discarded here.
    return actions.filterIsInstance<InteractionSendEvent.InteractionSendResult>() // input: InteractionSendResult
        .mapNotNull { interactionSendResultAction ->
            // keep only results carrying success data, paired with their action
            (interactionSendResultAction.brandInteractionData as? BrandInteractionData.SuccessInteractionData)
                ?.let { interactionSendResultAction to it }
        }.filter {
            // Results with an empty point list are skipped before any state or service lookup
            // happens.
            it.second.optimizationPoints.isNotEmpty()
        }.onEach { (interactionSendResultAction, successInteractionData) ->
            processLegacyNotifications(
                getState,
                serviceLocator,
                interactionSendResultAction,
                successInteractionData,
            )
        }.map {
            // convert to output action
            EpicOutput.NoOp
        }.catch { throwable ->
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger ?: Logger.default
            // Any exception thrown upstream, including from processLegacyNotifications, is logged
            // here. The flow then completes without emitting, so no later actions are handled.
            logger.log(throwable)
        }.flowOn(epicDispatchers.io)
}
