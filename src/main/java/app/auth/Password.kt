package app.auth

import kotlinx.serialization.Serializable

/**
 * Container for a user's password.
 */
@Serializable
data class Password(val value: String)
