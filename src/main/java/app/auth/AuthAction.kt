/*
 * Defines the closed set of actions that describe the authentication flow: auto-login, loading and
 * persisting remember-me credentials, explicit login, reset, and updates to the token or client
 * credentials. Several steps come as Start, Success and Failure actions. Because the class is
 * sealed, a `when` over an action can cover every case without an else branch.
 */
package app.auth

import app.logging2.LogRecord

/**
 * Actions of the authentication flow.
 */
sealed class AuthAction {
    object AutoLoginStart : AuthAction()

    data class AutoLoginSuccess(val authenticationAccessToken: AuthToken) : AuthAction()

    /**
     * These fields are private, so a handler can match on the action's type but cannot read the
     * code, throwable or result code; they still count in equals and toString.
     */
    data class AutoLoginFailure(
        private val systemCode: LogRecord,
        private val throwable: Throwable? = null,
        private val resultCode: Int? = null
    ) : AuthAction()

    data class FetchRememberMeCredentialsSuccess(val rememberMe: Boolean, val clientCredentials: ClientCredentials?) : AuthAction()

    data class FetchRememberMeCredentialsFailure(private val systemCode: LogRecord, private val throwable: Throwable?) : AuthAction()

    object FetchRememberMeCredentialsStart : AuthAction()

    object ResetAuthentication : AuthAction()

    data class PerformLoginStart(val clientCredentials: ClientCredentials, val rememberMe: Boolean) : AuthAction()

    data class PerformLoginSuccess(
        val authenticationAccessToken: AuthToken,
        val clientCredentials: ClientCredentials,
        val rememberMe: Boolean
    ) : AuthAction()

    /**
     * Unlike the auto-login failure, these fields are public and readable by handlers.
     */
    data class PerformLoginFailure(val systemCode: LogRecord, val throwable: Throwable? = null, val resultCode: Int? = null) : AuthAction()

    data class PersistRememberMeCredentials(
        val authenticationAccessToken: AuthToken,
        val clientCredentials: ClientCredentials,
        val rememberMe: Boolean
    ) : AuthAction()

    data class PersistRememberMeCredentialsFailure(private val systemCode: LogRecord, private val throwable: Throwable?) : AuthAction()

    object PersistRememberMeCredentialsStart : AuthAction()

    data class UpdateAuthenticationAccessToken(val authenticationAccessToken: AuthToken?) : AuthAction()

    class UpdateClientCredentials protected constructor() : AuthAction() {
        // Starts as null, and the private setter means only code inside this class can assign it.
        var clientCredentials: ClientCredentials? = null
            private set

        // Equality and the hash below depend only on clientCredentials, matching what a data class
        // would generate.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is UpdateClientCredentials) return false
            return clientCredentials == other.clientCredentials
        }

        override fun hashCode(): Int = clientCredentials?.hashCode() ?: 0

        override fun toString(): String = "UpdateClientCredentials(clientCredentials=$clientCredentials)"
    }
}
