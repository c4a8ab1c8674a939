/*
 * Wraps a target URL string as an inline value, serialized as the plain string.
 */
package app.drarevan

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class AssetResponseTargetUrl(public val value: String)
