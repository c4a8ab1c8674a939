/*
 * Turns PerformLoginStart actions into a PerformLoginFailure or a PerformLoginSuccess. loginEpic
 * wraps the flow built by epicFlow. That flow reads the store through getState, finds the login,
 * encryption and logger services in the ServiceLocator, and calls LoginService.login with the
 * submitted credentials. After a successful login the credentials are encrypted so they can be
 * kept when rememberMe is set. Exceptions are logged and emitted as a failure, and the operators
 * run on the IO dispatcher.
 */
package app.login

import app.auth.AuthAction
import app.auth.AuthAction.AutoLoginFailure
import app.auth.AuthAction.PerformLoginFailure
import app.auth.AuthAction.PerformLoginSuccess
import app.auth.AuthorizationStateSelectors
import app.auth.ClientCredentials
import app.auth.LoginService
import app.auth.Password
import app.auth.Username
import app.config.ConfigSelectors
import app.diagnostics.ActionErrorCode.PERFORM_LOGIN_FAILURE
import app.diagnostics.CoreErrorCode.ERROR_SERVICE_NOT_FOUND
import app.dispatchers.DispatcherProvider
import app.encryption.EncryptionService
import app.epic.Epic
import xb.GetState
import app.logging2.Logger2
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

fun loginEpic(epicDispatchers: DispatcherProvider) = Epic<MapState> { serviceLocator, actions, getState -> serviceLocator.epicFlow(actions, getState, epicDispatchers) }

private fun ServiceLocator.epicFlow(
    actions: Flow<Any>,
    getState: GetState<MapState>,
    epicDispatchers: DispatcherProvider
): Flow<AuthAction> = actions
    .filterIsInstance<AuthAction.PerformLoginStart>()
    .map {
        // Preconditions
        val state = getState()

        // Login goes ahead only when the runtime is ready and hasResultSelector reports false. If
        // either check fails, the result is PERFORM_LOGIN_FAILURE and no service is looked up.
        val isRuntimeReady = ConfigSelectors.runtimeReady(state)
        val nowAuthorized = !AuthorizationStateSelectors.hasResultSelector(state)

        if (!isRuntimeReady || !nowAuthorized) {
            return@map PerformLoginFailure(PERFORM_LOGIN_FAILURE)
        }

        // A missing login service is logged, using Logger2.Companion when no logger is registered,
        // and ends this login with PerformLoginFailure.
        val loginService = this.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION) as? LoginService ?: run {
            (this.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion).log(
                record = ERROR_SERVICE_NOT_FOUND,
                throwable = null,
                LoginService::class.simpleName
            )
            return@map PerformLoginFailure(PERFORM_LOGIN_FAILURE)
        }

        // The encryption service is looked up the same way before login is called, so a missing
        // encryption service fails the attempt even when the login service exists.
        val encryptionService =
            this.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_ENCRYPTION) as? EncryptionService ?: run {
                (this.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion).log(
                    record = ERROR_SERVICE_NOT_FOUND,
                    throwable = null,
                    EncryptionService::class.simpleName
                )
                return@map PerformLoginFailure(PERFORM_LOGIN_FAILURE)
            }

        // Execution
        val username = it.clientCredentials.username
        val password = it.clientCredentials.password
        val loginResult = loginService.login(username, password)

        // Even a Success ends as PERFORM_LOGIN_FAILURE when its token is null.
        when (loginResult) {
            is Result.Failure -> {
                val systemException = loginResult.value
                // Uses the exception's systemCode when there is one. A null failure value or a
                // null code falls back to PERFORM_LOGIN_FAILURE.
                val errorCode = systemException?.systemCode ?: PERFORM_LOGIN_FAILURE
                PerformLoginFailure(errorCode, systemException?.cause)
            }
            is Result.Success -> {
                // Runs on the IO dispatcher, so the credentials are encrypted here
                val authToken = loginResult.value ?: return@map PerformLoginFailure(PERFORM_LOGIN_FAILURE)

                // A failed encryption gives null instead of failing the login. The login still
                // succeeds, but the credentials are not remembered.
                val saveUsername = encryptionService.encrypt(username.value).let { encryption ->
                    when (encryption) {
                        is Result.Failure -> null
                        is Result.Success -> encryption.value
                    }
                }

                val savePassword = encryptionService.encrypt(password.value).let { encryption ->
                    when (encryption) {
                        is Result.Failure -> null
                        is Result.Success -> encryption.value
                    }
                }

                // Example: rememberMe is true, the username encrypts and the password fails.
                // rememberCredentials is then false, and the placeholder credentials below are
                // sent.
                val rememberCredentials = it.rememberMe && saveUsername != null && savePassword != null

                val credentials =
                    if (it.rememberMe && saveUsername != null && savePassword != null)
                        // Only the encrypted username and password are stored. siteKey and
                        // thinstance are copied unchanged from the request.
                        ClientCredentials(
                            username = Username(saveUsername),
                            password = Password(savePassword),
                            siteKey = it.clientCredentials.siteKey,
                            thinstance = it.clientCredentials.thinstance
                        )
                    else
                        ClientCredentials(Username(""), Password(""))

                PerformLoginSuccess(
                    authenticationAccessToken = authToken,
                    clientCredentials = credentials,
                    rememberMe = rememberCredentials
                )
            }
        }
    }
    .catch { cause ->
        (this@epicFlow.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion).logError(cause)
        // catch handles exceptions thrown by the operators above it. After emitting this failure
        // the flow completes, because catch does not resume the upstream flow. flowOn below moves
        // filterIsInstance, map and catch onto the IO dispatcher.
        emit(PerformLoginFailure(PERFORM_LOGIN_FAILURE, cause))
    }
    .flowOn(epicDispatchers.io)
