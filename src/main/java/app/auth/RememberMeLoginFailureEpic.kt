/*
 * Reacts to each PerformLoginFailure by deleting stored client credentials and storing false for
 * remember-me, both keyed by the current credentials and server config. The work happens only when
 * the config reports the runtime as ready, the authorization loading selector is true, and both
 * credentials and server config are present. Each updater is looked up from the service locator. A
 * missing updater is logged as a service-not-found error and skipped while the other still runs.
 * The side effects run on the provider's io dispatcher, every handled action emits
 * EpicOutput.NoOp, and an exception is logged and ends the flow.
 */
package app.auth

import app.config.ConfigSelectors
import app.diagnostics.ActionErrorCode
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Epics to clear remember me login in case of login failure.
 */
fun createEpic(epicDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { serviceLocator, actions, getState ->

        actions
            .filterIsInstance<AuthAction.PerformLoginFailure>()
            .onEach {
                // State is read for each action, so the checks see the store as it is when the
                // failure arrives.
                val state = getState()
                val runtimeReady = ConfigSelectors.runtimeReady(state)
                val authorizationLoading = AuthorizationStateSelectors.loadingSelector(state)
                // Both conditions must hold. If either selector is false the action is ignored,
                // though NoOp is still emitted downstream.
                if (!runtimeReady || !authorizationLoading) {
                    return@onEach
                }

                // get credentials and check for missing values
                val credentials = ConfigSelectors.credentials(state)
                val serverConfig = ConfigSelectors.serverConfig(state)
                // Both values form the data source keys used below, so without either one there is
                // nothing to address.
                if (credentials == null || serverConfig == null) {
                    return@onEach
                }

                // get updater and check if updatable
                val clientCredentialsUpdater: Updater<ClientCredentials, ClientCredentialsDataSourceKey>? = serviceLocator
                    .locate(
                        ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS
                    ) as? Updater<ClientCredentials, ClientCredentialsDataSourceKey>
                // A missing updater is only logged. Logger2 itself serves as the logger when no
                // logger service is registered.
                if (clientCredentialsUpdater == null) {
                    (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).log(
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        null,
                        Updater::class.simpleName
                    )
                }

                clientCredentialsUpdater?.delete(
                    ClientCredentialsDataSourceKey(
                        credentials,
                        serverConfig
                    )
                )

                // get updater and update state
                val rememberMeUpdater: Updater<Boolean, RememberMeDataSourceKey>? = serviceLocator
                    .locate(
                        ServiceLocatorKeyDesignTime.DESIGNTIME_REMEMBER_ME
                    ) as? Updater<Boolean, RememberMeDataSourceKey>
                if (rememberMeUpdater == null) {
                    (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).log(
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        null,
                        Updater::class.simpleName
                    )
                }

                // Remember-me is written as false rather than deleted, so the saved flag is
                // explicitly off for this credentials and server pair.
                rememberMeUpdater?.upsert(
                    RememberMeDataSourceKey(
                        credentials,
                        serverConfig
                    ),
                    // clear saved credentials for failed login
                    false
                )
            }
            .flowOn(epicDispatchers.io)
            .map { EpicOutput.NoOp }
            .catch {
                // Exceptions from the steps upstream arrive here across the io dispatcher switch.
                // After logging, the flow completes and emits nothing further.
                val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
                logger.log(
                    ActionErrorCode.ERROR_CLEARING_SAVED_CREDENTIALS_ON_FAILED_LOGIN, it
                )
            }
    }
