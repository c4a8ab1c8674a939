package app.drarevan

import kotlinx.serialization.Serializable

/**
 * Sentiment and target use custom serializers; equal responses collapse into one entry in Asset's
 * Set.
 */
@Serializable
data class AssetResponse(
    val code: ResponseCode? = null,
    @Serializable(ResponseSentimentSerializer::class)
    val sentiment: ResponseSentiment? = null,

    val label: ResponseLabel? = null,

    val imageUrl: ResponseImageUrl? = null,

    val targetUrl: ResponseTargetUrl? = null,

    @Serializable(ResponseTargetSerializer::class)
    val target: ResponseTarget? = null
)
