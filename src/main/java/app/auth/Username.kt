/*
 * Serializable wrapper holding a username string passed to the login service.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable
data class Username(val value: String)
