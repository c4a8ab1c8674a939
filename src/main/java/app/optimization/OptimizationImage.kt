/*
 * Holds an optional image URI, serialized under "image-url" through UriSerializer.
 */
package app.optimization

import app.serialization.UriSerializer
import java.net.URI
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class OptimizationImage(
    @Serializable(with = UriSerializer::class)
    @SerialName("image-url")
    val url: URI? = null,
)
