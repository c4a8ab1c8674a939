/*
 * Converts interaction responses to and from JSON strings using the Json instance found through
 * the service locator. createInteraction requires all four inputs, decodes the brand and customer
 * data, and builds an InteractionResponse. The two serialize extensions encode those parts back to
 * text. Every public function wraps its work in runCatching, so decoding, URI and encoding
 * failures come back as null rather than being thrown.
 */
package app.interaction.serialization

import app.diagnostics.CoreErrorCode
import app.interaction.Interaction
import app.interaction.InteractionResponse
import app.interaction.exchange.BrandInteractionData.SuccessInteractionData
import app.interaction.exchange.CustomerInteractionData.RealtimeCustomerInteractionData
import app.logging2.Logger2
import app.serialization.createJson
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.net.URI

// Resolves the shared Json instance, falling back to the default one; logs when none is available.
private fun jsonFormat(): Json? {
    // Without a locator instance there is no logger either, so this returns null without logging.
    val instance = ServiceLocator.getInstance() ?: return null
    val format = instance.locate(ServiceLocatorKeyCommon.COMMON_SERIALIZATION_JSON) as? Json ?: createJson()
    // This is null only when the located service is not a Json and createJson also yields null.
    if (format == null) {
        (instance.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).log(
            CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
            null,
            Json::class.simpleName
        )
    }
    return format
}

private fun parseTargetFromJson(json: String?): RealtimeCustomerInteractionData? {
    return runCatching {
        if (json.isNullOrEmpty()) return@runCatching null
        jsonFormat()?.decodeFromString<RealtimeCustomerInteractionData>(json)
    }.getOrNull()
}

private fun parseActionFromJson(json: String?): SuccessInteractionData? {
    return runCatching {
        if (json.isNullOrEmpty()) return@runCatching null
        jsonFormat()?.decodeFromString<SuccessInteractionData>(json)
    }.getOrNull()
}

fun createInteraction(
    id: String?,
    responseCode: String?,
    customerData: String?,
    responseData: String?
): InteractionResponse? {
    return runCatching {
        // Any null or empty argument yields null before any JSON is parsed.
        if (id.isNullOrEmpty() || responseCode.isNullOrEmpty() ||
            customerData.isNullOrEmpty() || responseData.isNullOrEmpty()
        ) {
            null
        } else {
            // responseData is decoded as SuccessInteractionData and customerData as
            // RealtimeCustomerInteractionData. If either fails to decode, the whole result is
            // null.
            val target = parseActionFromJson(responseData) ?: return@runCatching null
            val action = parseTargetFromJson(customerData) ?: return@runCatching null
            // URI(id) throws on malformed text, and runCatching turns that into a null result.
            InteractionResponse(
                interaction = Interaction(URI(id)),
                transactionId = responseCode,
                brandInteractionData = target,
                customerInteractionData = action
            )
        }
    }.getOrNull()
}

/**
 * Serializes the customer interaction data of this [InteractionResponse] to JSON text.
 *
 * @return the serialized data or `null` when it is missing or on error
 */
fun InteractionResponse?.serializeTarget(): String? = runCatching {
    val data = this?.customerInteractionData as? RealtimeCustomerInteractionData ?: return@runCatching null
    jsonFormat()?.encodeToString(data)
}.getOrNull()

fun InteractionResponse?.serializeAction(): String? = runCatching {
    // Only SuccessInteractionData is encoded, so any other brand data subtype gives null.
    val data = this?.brandInteractionData as? SuccessInteractionData ?: return@runCatching null
    jsonFormat()?.encodeToString(data)
}.getOrNull()
