/*
 * Serializable wrapper around one URI. kotlinx.serialization encodes value through UriSerializer
 * and writes the class under the name in @SerialName.
 */
package app.interaction

import app.serialization.UriSerializer
import java.net.URI
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("a4.l")
data class Interaction(

        @Serializable(with = UriSerializer::class) val value: URI

) {

    override fun toString(): String = "MXOInteraction(value=$value)"
}
