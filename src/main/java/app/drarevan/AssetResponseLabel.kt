/*
 * Wraps a label string in an inline value class, serialized as the bare string.
 */
package app.drarevan

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class AssetResponseLabel(public val value: String)
