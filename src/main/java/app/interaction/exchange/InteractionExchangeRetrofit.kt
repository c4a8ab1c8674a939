/*
 * Sends each kind of customer interaction data to the remote InteractionApi and turns the reply
 * into BrandInteractionData. execute picks a private method by the data's subtype. That method
 * builds a request body from the data and calls one api endpoint with tid, releaseId, isAutomatic
 * and sitekey. It then hands the response, the data and the Base64 codec to toInteractionResult.
 * Failures come back as FailureData rather than being thrown.
 */
package app.interaction.exchange

import app.encoding.Base64Codec
import app.logging.Logger

internal class InteractionExchangeRetrofit(
    private val api: InteractionApi,
    private val base64: Base64Codec,
    private val logger: Logger,
) : InteractionExchange {

    /**
     * This when is an expression with no else branch, so the compiler demands every subtype be
     * covered; a new CustomerInteractionData subtype needs a branch here.
     */
    override suspend fun execute(data: CustomerInteractionData): BrandInteractionData = when (data) {
        is CustomerInteractionData.DelayedCustomerInteractionData -> {
            delayedInteraction(data)
        }

        is CustomerInteractionData.DelayedCustomerPropertiesData -> {
            delayedProperties(data)
        }

        is CustomerInteractionData.RealtimeCustomerInteractionData -> {
            realtimeInteraction(data)
        }

        is CustomerInteractionData.RealtimeCustomerPropertiesData -> {
            realtimeProperties(data)
        }
    }

    // A missing request or response yields a failure without logging; only thrown exceptions are logged.
    private suspend fun delayedInteraction(data: CustomerInteractionData.DelayedCustomerInteractionData): BrandInteractionData = try {
        // This return leaves the whole function from inside the try, so the FailureData skips the
        // catch block.
        val request = data.toCreateRequest()
            ?: return BrandInteractionData.FailureData(NullPointerException("Request"))

        // An absent tid or releaseId is sent as null; releaseId goes as its string form and
        // sitekey as its raw value.
        api.sendOfflineInteraction(
            tid = data.tid?.value,
            releaseId = data.releaseId?.toString(),
            isAutomatic = data.isAutomatic,
            sitekey = data.sitekey.value,
            request = request,
        ).let { response ->
            toInteractionResult(response, data, base64)
        } ?: BrandInteractionData.FailureData(NullPointerException("Request"))
    } catch (exception: Exception) {
        // Any Exception from building the request, calling the api or mapping the response ends
        // here and is logged before it is returned.
        BrandInteractionData.FailureData(exception).also {
            logger.log(it)
        }
    }

    private suspend fun delayedProperties(data: CustomerInteractionData.DelayedCustomerPropertiesData): BrandInteractionData = try {
        val request = data.toUpdateRequest()
            ?: return BrandInteractionData.FailureData(NullPointerException("Request"))

        // Unlike the other three calls, this one also passes dateOfInteraction.time as
        // interactionDate.
        api.putInteraction(
            tid = data.tid?.value,
            releaseId = data.releaseId?.toString(),
            isAutomatic = data.isAutomatic,
            sitekey = data.sitekey.value,
            interactionDate = data.dateOfInteraction.time,
            request = request,
        ).let { response ->
            toInteractionResult(response, data, base64)
        } ?: BrandInteractionData.FailureData(NullPointerException("Request"))
    } catch (exception: Exception) {
        BrandInteractionData.FailureData(exception).also {
            logger.log(it)
        }
    }

    private suspend fun realtimeInteraction(data: CustomerInteractionData.RealtimeCustomerInteractionData): BrandInteractionData = try {
        val request = data.toDeleteRequest()
            ?: return BrandInteractionData.FailureData(NullPointerException("Request"))
        // The override is optional; without it, null is passed as dateOfInteraction.
        val dateOfInteraction: Long? = data.overrideDateOfInteraction?.time

        api.postInteraction(
            tid = data.tid?.value,
            releaseId = data.releaseId?.toString(),
            dateOfInteraction = dateOfInteraction,
            isAutomatic = data.isAutomatic,
            sitekey = data.sitekey.value,
            request = request,
        ).let { response ->
            toInteractionResult(response, data, base64)
        } ?: BrandInteractionData.FailureData(NullPointerException("Request"))
    } catch (exception: Exception) {
        BrandInteractionData.FailureData(exception).also {
            logger.log(it)
        }
    }

    private suspend fun realtimeProperties(data: CustomerInteractionData.RealtimeCustomerPropertiesData): BrandInteractionData = try {
        // The same steps as the other branches: build the request, call the endpoint, then map the
        // response through toInteractionResult.
        val request = data.toFetchRequest()
            ?: return BrandInteractionData.FailureData(NullPointerException("Request"))

        api.putInteractionProperties(
            tid = data.tid?.value,
            releaseId = data.releaseId?.toString(),
            isAutomatic = data.isAutomatic,
            sitekey = data.sitekey.value,
            request = request,
        ).let { response ->
            toInteractionResult(response, data, base64)
        } ?: BrandInteractionData.FailureData(NullPointerException("Request"))
    } catch (exception: Exception) {
        // Logged the same way as the other branches, so every thrown failure shows up in the log
        // whatever the subtype.
        BrandInteractionData.FailureData(exception).also {
            logger.log(it)
        }
    }
}
