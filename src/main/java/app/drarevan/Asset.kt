/*
 * Describes one asset: its markup text, media type, content link and a set of possible responses.
 */
package app.drarevan

import app.runtime.MediaType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so any key may be missing when decoded.
 */
@Serializable
data class Asset(
    @SerialName("content") val markup: AssetMarkup? = null,
    val mimeType: MediaType = MediaType.JSON,
    val contentUrl: AssetContentUrl? = null,
    val responses: Set<AssetResponse> = emptySet()
)
