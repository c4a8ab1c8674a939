package app.drarevan

import com.zalbetia.mxo.internal.legacy.SurveyChoice
import kotlinx.serialization.Serializable

/**
 * Sentiment and target use custom serializers; equal responses collapse into one entry in Asset's
 * Set. As a [SurveyChoice] it is what a tap on a legacy notification answers with: its code is the value
 * sent back, its target URL the link opened.
 */
@Serializable
data class AssetResponse(
    val code: AssetResponseCode? = null,
    @Serializable(ResponseSentimentSerializer::class)
    @get:JvmName("getResponseSentiment")
    val sentiment: ResponseSentiment? = null,

    val label: AssetResponseLabel? = null,

    val imageUrl: AssetResponseImageUrl? = null,

    val targetUrl: AssetResponseTargetUrl? = null,

    @Serializable(ResponseTargetSerializer::class)
    @get:JvmName("getResponseTarget")
    val target: ResponseTarget? = null
) : SurveyChoice {
    override fun getSentiment(): SurveyChoice.Sentiment = SurveyChoice.Sentiment.fromString(sentiment?.name.orEmpty())

    override fun getValue(): String? = code?.value

    override fun getLabel(): String? = label?.value

    override fun getDescription(): String? = null

    override fun getTarget(): String? = target?.value

    override fun getType(): String? = targetUrl?.value
}
