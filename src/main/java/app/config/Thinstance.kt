package app.config

import app.serialization.UriSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URI

/**
 * A thinstance is a light-weight configuration instance.
 *
 * @property value The instance URI.
 */
@Serializable
@SerialName("e4.x0")
data class Thinstance(
  @Serializable(with = UriSerializer::class) val value: URI
)
