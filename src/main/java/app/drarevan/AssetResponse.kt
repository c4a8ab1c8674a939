package app.drarevan

import kotlinx.serialization.Serializable

/**
 * Sentiment and target use custom serializers; equal responses collapse into one entry in Asset's
 * Set.
 */
@Serializable
data class AssetResponse(
    val code: AssetResponseCode? = null,
    @Serializable(ResponseSentimentSerializer::class)
    val sentiment: ResponseSentiment? = null,

    val label: AssetResponseLabel? = null,

    val imageUrl: AssetResponseImageUrl? = null,

    val targetUrl: AssetResponseTargetUrl? = null,

    @Serializable(ResponseTargetSerializer::class)
    val target: ResponseTarget? = null
)
