/*
 * Turns each auto-login start action into exactly one success or failure action, by reading config
 * and remember-me state from the store, locating three services, and then chaining credential
 * retrieval, two decryptions and a login call. Every step that cannot go on returns a failure
 * action from the map lambda right away, so later steps never run on missing input. Missing
 * services are also logged, using the located logger or the companion logger when none is found.
 * The whole mapping runs on the IO dispatcher.
 */
package app.login

import app.auth.AccessToken
import app.auth.AuthAction
import app.auth.AuthToken
import app.auth.AuthorizationStateSelectors
import app.auth.ClientCredentials
import app.auth.ClientCredentialsDataSourceKey
import app.auth.LoginService
import app.auth.Password
import app.auth.TokenType
import app.auth.Username
import app.config.ConfigSelectors
import app.diagnostics.ActionErrorCode
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.encryption.EncryptionService
import app.epic.Epic
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * Responds to the [AuthAction.AutoLoginStart] action and returns a flow of [AuthAction.AutoLoginSuccess] or
 * [AuthAction.AutoLoginFailure] (to be emitted from the store). The login call is made by the [LoginService] using the
 * stored client credentials, decrypted by the [EncryptionService].
 */
fun loginAutoLoginEpic(epicDispatchers: DispatcherProvider): Epic<MapState> =
  Epic { serviceLocator, actions, getState ->
    actions
      .filterIsInstance<AuthAction.AutoLoginStart>()
      .map {
        // The state is read fresh for each start action, so config or remember-me changes made
        // between actions are picked up.
        val state = getState()
        val rememberMe = AuthorizationStateSelectors.rememberMeSelector(state)
        val siteKey = ConfigSelectors.credentials(state)
          ?: return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        val serverConfig = ConfigSelectors.serverConfig(state)
          ?: return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        // A null service locator gives a null service here, which then takes the same failure path
        // as an unregistered service.
        val loginService =
          serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_AUTHORIZATION) as? LoginService
        if (loginService == null) {
          (serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion)
            .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, LoginService::class.simpleName)
          return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        }
        val encryptionService =
          serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_ENCRYPTION) as? EncryptionService
        if (encryptionService == null) {
          (serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion)
            .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, EncryptionService::class.simpleName)
          return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        }
        val updater = serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_CREDENTIALS) as? Updater<ClientCredentials, ClientCredentialsDataSourceKey>
        if (updater == null) {
          (serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion)
            .error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
          return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        }
        // Remember-me is checked only after all three services are found, so a missing service is
        // still logged even when remember-me is off.
        if (!rememberMe) {
          return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        }
        // The stored credentials are keyed by both site key and server config, so a change to
        // either finds nothing and yields a failure; a success holding null also ends in failure.
        val credentials = when (val result = updater.retrieve(ClientCredentialsDataSourceKey(siteKey, serverConfig))) {
          is Result.Failure -> return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE, result.value)
          is Result.Success -> result.value
        } ?: return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        // Decryption failures give a failure action without the underlying error, unlike retrieval
        // and login failures, which pass their cause along.
        val username = when (val result = encryptionService.decrypt(credentials.username.value)) {
          is Result.Failure -> return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
          is Result.Success -> result.value
        } ?: return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        val password = when (val result = encryptionService.decrypt(credentials.password.value)) {
          is Result.Failure -> return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
          is Result.Success -> result.value
        } ?: return@map AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
        when (val result = loginService.login(Username(username), Password(password))) {
          is Result.Success -> {
            val accessToken = result.value?.accessToken?.value
            val tokenType = result.value?.tokenType?.value
            // A token counts only when both the access token and the token type are non-empty; for
            // example, a response with a token but an empty type is treated as a failure.
            if (accessToken.isNullOrEmpty() || tokenType.isNullOrEmpty()) {
              AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE)
            } else {
              AuthAction.AutoLoginSuccess(
                AuthToken(AccessToken(accessToken), TokenType(tokenType))
              )
            }
          }
          is Result.Failure -> AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE, result.value?.cause)
        }
      }
      .catch {
        (serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Companion).log(it)
        // After catch emits this failure, the flow completes, so later start actions are no longer
        // handled by this flow.
        emit(AuthAction.AutoLoginFailure(ActionErrorCode.AUTO_LOGIN_FAILURE, it))
      }
      .flowOn(epicDispatchers.io)
  }
