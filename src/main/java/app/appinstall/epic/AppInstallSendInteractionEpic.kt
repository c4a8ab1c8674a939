/*
 * Sends the app install info once per AppInstallResult.LoadSuccess action through the delaying
 * interaction exchange taken from the service locator, and turns the outcome into a result action.
 * mapLatest cancels a send still in progress when a newer LoadSuccess arrives. Each pass reads the
 * state once, checks the permission helpers, sends, and maps the reply to Ready, SendSuccess,
 * SendFailure or NoOp. Thrown errors become a logged SendFailure, and the work runs on the io
 * dispatcher.
 */
package app.appinstall.epic

import app.config.credentials
import app.config.serverConfig
import app.diagnostics.AppInstallError
import app.diagnostics.CoreErrorCode
import app.diagnostics.CoreWarningCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.InteractionExchange
import app.logging2.Logger2
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

/**
 * Creates the epic that sends the app install interaction once the app install data is loaded.
 */
fun appInstallSendInteractionEpic(
    epicDispatchers: DispatcherProvider
): Epic<MapState> =
    Epic<MapState> { sl, actions, state ->
        sendInteractionEpic(epicDispatchers, sl, actions, state)
    }

/**
 * On [AppInstallResult.LoadSuccess], sends the app install info through the interaction exchange
 * delayer when this is allowed, and maps the outcome to a result action.
 */
private fun sendInteractionEpic(
    epicDispatchers: DispatcherProvider,
    sl: ServiceLocator,
    actions: Flow<Any>,
    state: () -> MapState
): Flow<Any> =
    actions
        .filterIsInstance<AppInstallResult.LoadSuccess>()
        .mapLatest loading@{
            // If the delayer is missing, `null.also` logs ERROR_SERVICE_NOT_FOUND with the class's
            // simple name and still yields null, so the next elvis returns NoOp from the lambda.
            val sender: InteractionExchange =
                sl.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_DELAYER) as? InteractionExchange
                    ?: null.also {
                        (sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP).log(
                            CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, InteractionExchange::class.simpleName
                        )
                    }
                    ?: return@loading EpicOutput.NoOp

            // One state snapshot is shared by every check below, so they cannot disagree.
            val appState = state()
            val logger = sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP

            val requestNotAllowed = !isAllowed(appState)
            val saveDue = isSaveDue(appState)
            val requestAllowed = canSaveWasSent(appState)

            // This only logs a warning when sending is not allowed but a save is due; whether to
            // send is decided solely by canSaveWasSent below.
            if (requestNotAllowed) {
                if (saveDue) {
                    logger.log(CoreWarningCode.APP_INSTALL_NOT_ALLOWED)
                }
            }

            if (requestAllowed) {
                @Suppress("IMPLICIT_CAST_TO_ANY")
                val data = installInfo(appState)?.let { info ->
                    sender.execute(info)
                }

                // A null installInfo leaves data null, which falls to else and yields SendFailure.
                // SuccessData needs both credentials and server config; if either is null the
                // result is NoOp.
                when (data) {
                    is BrandInteractionData.DelayData ->
                        AppInstallResult.Ready
                    is BrandInteractionData.SuccessData ->
                        // Make sure that credentials and server information are available:
                        credentials(appState)?.let { creds ->
                            serverConfig(appState)?.let { config ->
                                AppInstallResult.SendSuccess(creds, config)
                            }
                        } ?: EpicOutput.NoOp
                    else ->
                        AppInstallResult.SendFailure(
                            AppInstallError.APP_INSTALL_ERROR_SENDING, null
                        )
                }
            } else {
                // When canSaveWasSent is false, nothing is sent and NoOp is emitted.
                EpicOutput.NoOp
            }
        }
        .catch { t ->
            val logger = sl.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NOOP
            logger.error(t)
            // The throwable is attached so the failure action carries its cause.
            emit(AppInstallResult.SendFailure(AppInstallError.APP_INSTALL_ERROR_SENDING, t))
        }
        .flowOn(epicDispatchers.io)
