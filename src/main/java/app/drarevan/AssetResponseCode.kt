/*
 * Wraps a code string in a serializable inline value class, serialized as the bare string.
 */
package app.drarevan

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class AssetResponseCode(public val value: String)
