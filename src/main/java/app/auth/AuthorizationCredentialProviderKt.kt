/*
 * Supplies HTTP credentials by logging in again with the stored encrypted username and password.
 * Each call clears the store's access token; when loading is flagged and a stored token exists, it
 * decrypts both, calls login, stores the outcome and returns its access token.
 */
package app.auth

import app.encryption.EncryptionService
import app.store.MapState
import app.store.Store
import app.util.Result
import http.Credential
import http.TokenProvider

fun authorizationCredentialProvider(store: Store<MapState>, authorizationService: LoginService, encryptionService: EncryptionService): TokenProvider = object : TokenProvider {

    override suspend fun getCredential(method: String?): Credential? {
        // Read before the clearing dispatch below, so checks see the state on entry.
        val invalidating = loadingSelector(store.state)
        val authorizationToken = tokenSelector(store.state)

        // The current access token is cleared before any re-authentication attempt.
        store.dispatch(AuthAction.UpdateAuthenticationAccessToken(null))

        // Example: loading false with a stored token returns Token(null), skipping login.
        return if (!invalidating || authorizationToken == null) {
            Credential.Token(null)
        } else {

            // Failed or null decryption yields an empty string; login is still attempted.
            val usernameBuffer = when (val decryptedUsername = encryptionService.decrypt(authorizationToken.username.value)) {
                is Result.Success -> decryptedUsername.value ?: ""
                is Result.Failure -> ""
            }

            val passwordBuffer = when (val decryptedPassword = encryptionService.decrypt(authorizationToken.password.value)) {
                is Result.Success -> decryptedPassword.value ?: ""
                is Result.Failure -> ""
            }

            val result = authorizationService.login(
                username = Username(usernameBuffer),
                password = Password(passwordBuffer),
            )

            var accessToken: String? = null
            when (result) {
                is Result.Success -> {
                    store.dispatch(AuthAction.UpdateAuthenticationAccessToken(result.value))
                    // Null when the value or its access token is null.
                    accessToken = result.value?.accessToken?.value
                }

                is Result.Failure -> {
                    store.dispatch(AuthAction.UpdateAuthenticationAccessToken(null))
                }
            }
            Credential.Token(accessToken)
        }
    }
}
