/*
 * Holds the result of a customer interaction request and converts its brand data into the public
 * model types. The companion's create builds instances, and its private mappers turn optimization
 * actions, markup assets, asset responses and propositions into Action, Asset, AssetResponse and
 * Proposition. The lazy properties attachments, options and formFields read brandInteractionData
 * only when it is SuccessInteractionData and otherwise yield empty sets. Each is computed on first
 * access and then reused. Bad URIs and parse errors become null or empty values instead of thrown
 * exceptions.
 */
package app.interaction

import app.capture2.CaptureControlType
import app.capture2.CaptureEventType
import app.capture2.CaptureValueSource
import app.diagnostics.CoreErrorCode
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.CustomerInteractionData
import app.logging2.Logger2
import app.drarevan.Asset as MarkupPayload
import app.drarevan.AssetResponse as MarkupResponse
import app.drarevan.ResponseTarget as MarkupResponseTarget
import app.drarevan.ResponseSentiment
import app.optimization.OptimizationDataStructured
import app.optimization.action.OptimizationAction as OptimizationResponse
import app.runtime.MediaType
import app.serialization.createJson
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import proposition.Proposition as PropositionData
import proposition.PropositionType as PropositionKind
import java.net.URI

/**
 * Response which is used as a response for customer interaction request.
 *
 * @property interaction The interaction this response belongs to.
 * @property transactionId Transaction ID, serialized as "tid".
 * @property brandInteractionData Brand specific interaction data.
 * @property customerInteractionData Customer specific interaction data.
 */
@Serializable
data class InteractionResponse internal constructor(
    val interaction: Interaction = Interaction(URI.create("")),

    @SerialName("tid")
    val transactionId: String? = null,

    @get:JvmName("brandInteractionData")
    @Suppress("MemberVisibilityCanBePrivate")
    val brandInteractionData: BrandInteractionData,

    val customerInteractionData: CustomerInteractionData,
) {

    companion object {

        /**
         * Creates an [InteractionResponse].
         */
        fun create(
            interaction: Interaction,
            transactionId: String?,
            brandInteractionData: BrandInteractionData,
            customerInteractionData: CustomerInteractionData,
        ) = InteractionResponse(
            interaction,
            transactionId,
            brandInteractionData,
            customerInteractionData,
        )

        /**
         * An action without an asset or proposition keeps null for that field, because the mappers
         * run only through let on non-null values.
         */
        private fun mapResponse(response: OptimizationResponse): Action =
            Action(
                name = response.name,
                asset = response.asset?.let(::mapBrandData),
                proposition = response.proposition?.let(::mapProduct),
            )

        /**
         * Media types without a matching branch, including any that are added later, become
         * MimeType.UNKNOWN.
         */
        private fun mapBrandData(payload: MarkupPayload): Asset {
            val mimeType = when (payload.mimeType) {
                MediaType.HTML -> MimeType.HTML
                MediaType.JSON -> MimeType.JSON
                MediaType.TXT -> MimeType.TXT
                MediaType.XML -> MimeType.XML
                MediaType.EXTERNAL -> MimeType.EXTERNAL
                else -> MimeType.UNKNOWN
            }
            // Collecting into a set means mapped responses that are equal under equals are kept
            // only once.
            val responses = payload.responses.map { mapAction(it) }.toMutableSet()
            val externalUrl = runCatching {
                // A contentUrl is kept only for EXTERNAL assets. For example, an HTML asset that
                // carries a contentUrl still ends up with a null contentUrl.
                if (payload.contentUrl != null && mimeType == MimeType.EXTERNAL) {
                    URI(payload.contentUrl.value)
                } else {
                    null
                }
            }.getOrElse {
                // Uses the logger registered in the ServiceLocator when one is available, and
                // falls back to the Logger2 companion otherwise, so the failure is always logged
                // before the null fallback.
                val logger = ServiceLocator.getInstance()
                    ?.let { locator -> locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 }
                    ?: Logger2
                logger.error(it) { "Error setting asset external URL." }
                null
            }
            return Asset(
                markup = payload.markup?.value,
                responses = responses,
                mimeType = mimeType,
                contentUrl = externalUrl,
            )
        }

        /**
         * Unlike mapBrandData, this mapper drops malformed image and target URIs silently, without
         * logging.
         */
        private fun mapAction(response: MarkupResponse): AssetResponse {
            val sentiment = when (response.sentiment) {
                ResponseSentiment.POSITIVE -> Sentiment.POSITIVE
                ResponseSentiment.NEUTRAL -> Sentiment.NEUTRAL
                ResponseSentiment.NEGATIVE -> Sentiment.NEGATIVE
                else -> Sentiment.UNKNOWN
            }
            // Code and label are wrapped into ResponseCode and AuthorizationAction only when the
            // source value is present. Otherwise they stay null.
            val code = response.code?.value?.let(::ResponseCode)
            val label = response.label?.value?.let(::AuthorizationAction)
            val imageUrl = runCatching {
                if (response.imageUrl != null) {
                    URI(response.imageUrl.value)
                } else {
                    null
                }
            }.getOrNull()
            val targetUrl = runCatching {
                if (response.targetUrl != null) {
                    URI(response.targetUrl.value)
                } else {
                    null
                }
            }.getOrNull()
            // MXO_CONTEXT is renamed to CONTEXT here. Any other unmatched target becomes UNKNOWN.
            val target = when (response.target) {
                MarkupResponseTarget.IN_APP -> ResponseTarget.IN_APP
                MarkupResponseTarget.EXTERNAL -> ResponseTarget.EXTERNAL
                MarkupResponseTarget.MXO_CONTEXT -> ResponseTarget.CONTEXT
                else -> ResponseTarget.UNKNOWN
            }

            return AssetResponse(
                code = code,
                sentiment = sentiment,
                label = label,
                imageUrl = imageUrl,
                targetUrl = targetUrl,
                target = target,
            )
        }

        private fun mapProduct(source: PropositionData): Proposition {
            // Every kind other than SERVICE, including null, is treated as PRODUCT.
            val type = when (source.type) {
                PropositionKind.SERVICE -> PropositionType.SERVICE
                else -> PropositionType.PRODUCT
            }
            return Proposition(
                name = source.name?.value,
                code = source.code?.value,
                type = type,
            )
        }
    }

    /**
     * Indicates whether the brand interaction data is [BrandInteractionData.SuccessData].
     */
    val isBrandJson by lazy { brandInteractionData is BrandInteractionData.SuccessData }

    /**
     * All optimization points together with their prepared actions.
     */
    val attachments: Set<OptimizationPoint> by lazy {
        // The format is looked up once per response and shared by all optimization points. If no
        // ServiceLocator instance exists, it stays null, so every point is still produced but with
        // an empty action set.
        val jsonFormat: Json? = ServiceLocator.getInstance()?.let { locator ->
            var json = locator.locate(ServiceLocatorKeyRuntime.RUNTIME_JSON_FORMAT) as? Json
            if (json == null) {
                json = Json(createJson()) {}
            }
            if (json == null) {
                val logger = locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
                logger.error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Json::class.simpleName)
            }
            json
        }
        // Points are emitted only for SuccessInteractionData. Any other brand data variant yields
        // an empty set.
        return@lazy (brandInteractionData as? BrandInteractionData.SuccessInteractionData)
            ?.optimizationPoints
            ?.map {
                // A payload that fails to parse, or that throws while its actions are being
                // mapped, gives that point an empty action set instead of failing the whole
                // property.
                val answers = try {
                    jsonFormat
                        ?.let { format -> OptimizationDataStructured.parseOrNull(format, it.data.value) }
                        ?.actions
                        ?.map(::mapResponse)
                        ?.toMutableSet()
                        .orEmpty()
                } catch (e: Exception) {
                    emptySet()
                }
                // The directive is matched by enum constant name. A name with no Directive
                // counterpart becomes null instead of throwing.
                val directive = runCatching { Directive.valueOf(it.directive.name) }.getOrNull()
                OptimizationPoint(
                    path = it.path?.value,
                    actions = answers,
                    directives = directive,
                )
            }
            ?.toMutableSet()
            .orEmpty()
    }

    /**
     * All capture activity points.
     */
    val options: Set<CaptureActivityPoint> by lazy {
        // Each capture activity point's id is converted with toString, so the public id is always
        // a string.
        return@lazy (brandInteractionData as? BrandInteractionData.SuccessInteractionData)
            ?.captureActivityPoints
            ?.map { CaptureActivityPoint(id = it.id.toString(), path = it.path?.value) }
            ?.toMutableSet()
            .orEmpty()
    }

    /**
     * All capture attribute points for form fields.
     */
    val formFields: Set<CaptureAttributePoint> by lazy {
        // The elementType mapping allows null, but the captureType and capturePhase whens have no
        // else branch. Adding a constant to CaptureValueSource or CaptureEventType therefore needs
        // a matching branch here for this code to compile.
        return@lazy (brandInteractionData as? BrandInteractionData.SuccessInteractionData)
            ?.captureAttributePoints
            ?.map { point ->
                CaptureAttributePoint(
                    id = point.id.toString(),
                    path = point.path?.value,
                    elementType = when (point.elementType) {
                        CaptureControlType.TEXT_FIELD -> ElementType.TEXT_FIELD
                        CaptureControlType.CHECKBOX_RADIO -> ElementType.CHECKBOX_RADIO
                        CaptureControlType.DISPLAY_ELEM -> ElementType.DISPLAY_ELEM
                        CaptureControlType.DROP_DOWN -> ElementType.DROP_DOWN
                        // A point without a control type keeps a null elementType instead of a
                        // default.
                        null -> null
                    },
                    elementName = point.elementName?.value,
                    elementAttributeName = point.elementAttributeName?.value,
                    captureDelay = point.delay.value,
                    captureType = when (point.type) {
                        CaptureValueSource.ATTRIBUTE -> CaptureType.ATTRIBUTE
                        CaptureValueSource.TEXT -> CaptureType.TEXT
                        CaptureValueSource.VALUE -> CaptureType.VALUE
                        CaptureValueSource.COOKIE -> CaptureType.COOKIE
                    },
                    capturePhase = when (point.phase) {
                        CaptureEventType.LOAD -> CapturePhase.LOAD
                        CaptureEventType.ONCLICK -> CapturePhase.ONCLICK
                        CaptureEventType.PARAMETER -> CapturePhase.PARAMETER
                    },
                )
            }
            ?.toMutableSet()
            .orEmpty()
    }

    /**
     * Replaces the generated data-class text. It prints transactionId as tid and leaves out the
     * lazy derived sets, so calling it never triggers their computation.
     */
    override fun toString(): String =
        "MXOInteractionResponse(interaction=$interaction, tid=$transactionId, " +
            "brandInteractionData=$brandInteractionData, customerInteractionData=$customerInteractionData)"
}
