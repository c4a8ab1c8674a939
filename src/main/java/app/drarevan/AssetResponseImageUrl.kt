/*
 * Wraps an image URL string as an inline value, serialized as the plain string.
 */
package app.drarevan

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class AssetResponseImageUrl(public val value: String)
