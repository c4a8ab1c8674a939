package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A user's identity.
 */
@Serializable
@SerialName("e4.z0")
data class UserId(val value: String)
