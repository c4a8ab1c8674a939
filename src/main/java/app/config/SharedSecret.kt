/*
 * Serializable wrapper holding a shared secret as a string value.
 */
package app.config

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("e4.v0")
data class SharedSecret(
  val value : String
)
