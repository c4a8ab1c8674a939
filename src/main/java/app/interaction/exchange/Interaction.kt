package app.interaction.exchange

import app.serialization.UriSerializer
import app.state.effects.Id
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URI

/**
 * Serializable identity carrying an optional URI, encoded with UriSerializer under a fixed serial
 * name; the URI defaults to null.
 */
@Serializable
@SerialName("f8.n")
data class Interaction(
    @Serializable(with = UriSerializer::class) val uri: URI? = null
) : Id
