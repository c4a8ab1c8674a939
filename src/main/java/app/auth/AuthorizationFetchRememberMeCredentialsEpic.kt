/*
 * Turns each FetchRememberMeCredentialsStart action into a success or failure action by reading
 * the stored remember-me data for the current site. It first requires a ready runtime and the
 * admin role. It then takes the server config and credentials from state and builds the keys for
 * two stores found through the service locator. The credentials store is read first, then the
 * remember-me flag, and the credentials are passed on only when the flag is true. All work runs on
 * the io dispatcher, mapLatest drops an unfinished lookup when a newer start action arrives, and a
 * thrown exception is logged by the catch stage, which then completes the flow.
 */
package app.auth

import app.auth.AuthAction.FetchRememberMeCredentialsFailure
import app.auth.AuthAction.FetchRememberMeCredentialsStart
import app.auth.AuthAction.FetchRememberMeCredentialsSuccess
import app.config.UserRole
import app.config.credentials
import app.config.runtimeReady
import app.config.serverConfig
import app.config.userType
import app.dispatchers.DispatcherProvider
import app.diagnostics.ActionErrorCode
import app.diagnostics.CoreErrorCode
import app.epic.Epic
import app.logging2.Logger2
import app.state.effects.Retriever
import app.state.effects.Updater
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

/**
 * The dispatcher provider is used only for its io dispatcher, which flowOn applies to every stage
 * above it, including the store reads.
 */
fun createFetchRememberMeCredentialsEpic(epicDispatchers: DispatcherProvider): Epic<MapState> {
    return Epic { serviceLocator, actions, getState ->

        actions
            .filterIsInstance<FetchRememberMeCredentialsStart>()
            .mapLatest { action: FetchRememberMeCredentialsStart ->
                val state = getState()
                // Either check failing gives the same failure code with no detail, so downstream
                // code cannot tell an unready runtime from a non-admin user.
                val isSiExisted = runtimeReady(state)
                val isAdmin = userType(state) == UserRole.ADMIN

                return@mapLatest if (!isSiExisted || !isAdmin) {
                    FetchRememberMeCredentialsFailure(ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, null)
                } else {
                    // The server config and credentials are both parts of every lookup key, and a
                    // null for either ends the lookup with the same failure as the gating check.
                    val thinstanceInfo = serverConfig(state)
                        ?: return@mapLatest FetchRememberMeCredentialsFailure(ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, null)

                    val siteKey = credentials(state)
                        ?: return@mapLatest FetchRememberMeCredentialsFailure(ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, null)

                    // The locator result is cast with as?, so a missing entry and an entry of
                    // another type both become null and take the logging branch below.
                    val credentialsRetriever: Retriever<ClientCredentials, ClientCredentialsDataSourceKey>? = serviceLocator
                        ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS) as? Updater<ClientCredentials, ClientCredentialsDataSourceKey>
                    if (credentialsRetriever == null) {
                        // Report the missing service before failing
                        (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                            .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                        return@mapLatest FetchRememberMeCredentialsFailure(ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, null)
                    }

                    // A failed read is not treated as an error here: the credentials become null
                    // and the lookup still goes on to read the remember-me flag.
                    val credentials = when (val result = credentialsRetriever
                        .retrieve(ClientCredentialsDataSourceKey(siteKey = siteKey, thinstance = thinstanceInfo))) {
                        is Result.Failure -> null
                        is Result.Success -> result.value
                    }

                    val rememberMeRetriever: Retriever<Boolean, RememberMeDataSourceKey>? = serviceLocator
                        ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_REMEMBER_ME) as? Updater<Boolean, RememberMeDataSourceKey>
                    if (rememberMeRetriever == null) {
                        // Report the missing service before failing
                        (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                            .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                        return@mapLatest FetchRememberMeCredentialsFailure(ActionErrorCode.LOAD_REMEMBER_ME_FAILURE, null)
                    }

                    // Comparing with true maps a failed read and a success holding null or false
                    // to the same result, for example Success(null) gives rememberMe false, so the
                    // emitted success carries null credentials.
                    val rememberMe = when (val result = rememberMeRetriever
                        .retrieve(RememberMeDataSourceKey(siteKey = siteKey, thinstance = thinstanceInfo))) {
                        is Result.Failure -> false
                        is Result.Success -> result.value == true
                    }

                    // Stored credentials are only handed out while remember-me is on
                    FetchRememberMeCredentialsSuccess(
                        rememberMe = rememberMe,
                        clientCredentials = if (rememberMe) {
                            // This value may still be null when the credentials read failed, so a
                            // success with rememberMe true does not guarantee credentials.
                            credentials
                        } else {
                            null
                        }
                    )
                }
            }
            .catch { ex ->
                (serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT)
                    .logThrowable(ex)
            }
            .flowOn(epicDispatchers.io)
    }
}
