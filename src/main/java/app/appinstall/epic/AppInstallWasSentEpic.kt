/*
 * Builds an epic that reloads the app-install "was sent" flag each time an interaction-map Stopped
 * or FetchSucceeded action arrives. For each such action it reads the current state's credentials
 * and server config and looks up the writable app-install data source. It then emits a LoadSuccess
 * that says whether the install was already sent. mapLatest cancels a lookup that is still running
 * when a newer matching action arrives. Any thrown error is logged and emitted as a LoadFailure,
 * and all of this work runs on the IO dispatcher.
 */
package app.appinstall.epic

import app.config.credentials
import app.config.serverConfig
import app.diagnostics.AppInstallError
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import xb.GetState
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.AppState
import app.util.Result.Failure
import app.util.Result.Success
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import interactionmap.InteractionMapState2
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

fun appInstallWasSentEpic(
    epicDispatchers: DispatcherProvider,
): Epic<AppState> =
    Epic { serviceLocator, actions, getState ->
        actions.wasSentFlow(epicDispatchers, serviceLocator, getState)
    }

@OptIn(ExperimentalCoroutinesApi::class)
private fun Flow<Any?>.wasSentFlow(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    getState: GetState<AppState>,
) =
    // Reload the was-sent flag whenever the interaction map stops or has been fetched.
    filter { action ->
        action is InteractionMapState2.Stopped || action is InteractionMapState2.FetchSucceeded
    }
        .mapLatest {
            // State is read inside mapLatest, so each reload uses the state as it is when that
            // action is handled.
            val state = getState()
            val siteKey = credentials(state)
            val thinstance = serverConfig(state)
            // If the locator returns nothing or an object of another type, the safe cast gives
            // null, which leads to false rather than an exception.
            val dataSource = serviceLocator.locate(
                ServiceLocatorKeyRuntime.RUNTIME_APP_INSTALL_DATA_WRITABLE_DATASOURCE
            ) as? Updater<AppInstallData, AppInstallDataSourceKey>

            // A missing data source, a Failure, or a Success holding null all give appInstallSent
            // = false, so only stored data with wasSent = true gives true.
            AppInstallResult.LoadSuccess(
                appInstallSent = when (val appInstallData = dataSource?.retrieve(
                    AppInstallDataSourceKey(
                        thinstance,
                        siteKey
                    )
                )) {
                    is Failure, null -> false
                    is Success -> appInstallData.value?.wasSent ?: false
                }
            )
        }
        .catch<Any> { throwable ->
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2)
                .log(
                    AppInstallError.APP_INSTALL_ERROR_LOADING_WAS_SENT,
                    throwable
                )
            // catch handles errors from upstream only, and the flow completes after emitting this,
            // so later actions are not processed.
            emit(AppInstallResult.LoadFailure(null, throwable))
        }
        .flowOn(epicDispatchers.io)
