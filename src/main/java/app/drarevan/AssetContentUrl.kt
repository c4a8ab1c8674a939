/*
 * Wraps an asset's content link string, serialized as the bare string itself.
 */
package app.drarevan

import kotlinx.serialization.Serializable

@JvmInline @Serializable value class AssetContentUrl(val value: String)
