/*
 * Defines one immutable value that bundles authorization flags, an access token, client
 * credentials, a result code and any error.
 */
package com.zalbetia.mxo.internal.designtime.authorization

import app.auth.AuthToken
import app.auth.ClientCredentials
import app.logging2.LogRecord

/**
 * Every field defaults to false or null, so a no-argument instance is an empty starting state, and
 * data-class equality compares all nine fields.
 */
internal data class AuthorizationState(
    val rememberMe: Boolean = false,
    val isLoadingRememberMe: Boolean = false,
    val authenticationAccessToken: AuthToken? = null,
    val clientCredentials: ClientCredentials? = null,
    val hasManuallyAuthenticatedOnce: Boolean = false,
    val systemCode: LogRecord? = null,
    val throwable: Throwable? = null,
    val authenticationResultCode: Int? = null,
    val isAuthenticating: Boolean = false
)
