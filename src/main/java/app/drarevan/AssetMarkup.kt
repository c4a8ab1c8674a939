package app.drarevan

import kotlinx.serialization.Serializable

/**
 * This appears under the "content" key as a plain string, with no wrapper object.
 */
@JvmInline @Serializable value class AssetMarkup(val value: String)
