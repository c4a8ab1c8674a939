/*
 * Turns HTTP responses from the interaction API into BrandInteractionData and builds the request
 * bodies sent to it. toInteractionResult is the entry point: it picks a mapper by response
 * subtype, so bodiless responses are judged by status code alone, error bodies by their status
 * message, network errors by code range and successes by the kind of customer data sent. The
 * mappers run inside toInteractionResult's runCatching and each request builder has its own, so a
 * conversion that throws becomes FailureData or a null request rather than an exception to the
 * caller.
 */
package app.interaction.exchange

import app.capture2.toCaptureModel
import app.encoding.Base64Codec
import com.zalbetia.mxo.internal.network.http.HttpResponse
import com.zalbetia.mxo.internal.network.http.HttpResponse.ApiError
import com.zalbetia.mxo.internal.network.http.HttpResponse.ApiErrorNoBody
import com.zalbetia.mxo.internal.network.http.HttpResponse.NetworkError
import com.zalbetia.mxo.internal.network.http.HttpResponse.Success
import com.zalbetia.mxo.internal.network.http.HttpResponse.SuccessNoBody
import com.zalbetia.mxo.internal.network.http.HttpResponse.UnknownError
import app.runtime.TransactionId
import app.runtime.lowerCaseToNull
import app.runtime.toEntries
import app.runtime.toUtcDate
import app.runtime.trimToNull
import app.device.toDeviceObject
import app.interaction.exchange.BrandInteractionData.CommunicationFailure
import app.interaction.exchange.BrandInteractionData.FailureData
import app.interaction.exchange.BrandInteractionData.MissingData
import app.interaction.exchange.BrandInteractionData.SuccessData
import app.interaction.exchange.BrandInteractionData.SuccessDelayedInteractionData
import app.interaction.exchange.BrandInteractionData.SuccessDelayedPropertiesData
import app.interaction.exchange.BrandInteractionData.SuccessInteractionData
import app.interaction.exchange.BrandInteractionData.SuccessPropertiesData
import app.interaction.exchange.BrandInteractionData.UnknownInteractionData
import app.interaction.exchange.BrandInteractionData.UnknownTouchpointData
import app.interaction.exchange.CustomerInteractionData.DelayedCustomerInteractionData
import app.interaction.exchange.CustomerInteractionData.DelayedCustomerPropertiesData
import app.interaction.exchange.CustomerInteractionData.RealtimeCustomerInteractionData
import app.interaction.exchange.CustomerInteractionData.RealtimeCustomerPropertiesData
import http.HttpResponseCode as HttpStatusCode
import java.net.URI
import app.analytics.model.AnalyticsEvent
import app.analytics.model.AuthApiResponse
import app.analytics.model.ClientInfo
import app.analytics.model.InteractionObject
import app.analytics.model.OptimizationDirective
import app.analytics.model.TrackDirectiveObject
import app.optimization.toResponse
import app.storage.unknownTouchpointPattern
import capture.activity.toCaptureActivityPoint

/**
 * Resolves an error response that has a body; the three 404 branches go from most to least
 * specific, so a 404 lands on MissingData or UnknownTouchpointData only when its status message
 * matches, and otherwise on UnknownInteractionData. A null status message makes each message check
 * compare null with true, so such a 404 falls through to UnknownInteractionData.
 */
private fun mapNotFoundResponse(response: ApiError<AuthApiResponse>, interaction: Interaction): BrandInteractionData =
    when {
        response.code == HttpStatusCode.CODE_404_NOT_FOUND && response.body.statusMessage?.value?.contains(
            "Invalid request. Please contact Acme Support for further assistance."
        ) == true -> MissingData
        response.code == HttpStatusCode.CODE_404_NOT_FOUND && (response.body.statusMessage?.value?.contains(
            "Touchpoint cannot be resolved. URI nor response code available for touchpoint resolution."
        ) == true || response.body.statusMessage?.let {
            unknownTouchpointPattern.matches(it.value)
        } == true) -> UnknownTouchpointData(
            interaction
        )

        response.code == HttpStatusCode.CODE_404_NOT_FOUND -> UnknownInteractionData(interaction)
        // For codes other than 404, those in the server-error range count as a communication
        // failure, and anything else becomes FailureData whose message names the code.
        response.code.value in HttpStatusCode.CODE_RANGE_SERVER_ERROR -> CommunicationFailure
        else -> FailureData(Exception("Api Error: ${response.code}"))
    }

/**
 * A network error is a communication failure when its code is in the server-error range; otherwise
 * its own error is wrapped in FailureData.
 */
private fun mapExceptionResponse(it: NetworkError): BrandInteractionData =
    when (it.code.value) {
        in HttpStatusCode.CODE_RANGE_SERVER_ERROR -> CommunicationFailure
        else -> FailureData(it.error)
    }

/**
 * Used for responses without a body, so only the status code decides: a bodiless 200 means the
 * data is missing, a 400 or 404 means the interaction is unknown, and other codes split on the
 * server-error range. Unlike the body-carrying path, a 400 here counts as an unknown interaction
 * rather than FailureData.
 */
private fun mapStatusCodeResponse(
    response: HttpResponse<AuthApiResponse, AuthApiResponse>,
    interaction: Interaction
): BrandInteractionData =
    when (response.code) {
        HttpStatusCode.CODE_200_OK -> MissingData
        HttpStatusCode.CODE_400_BAD_REQUEST, HttpStatusCode.CODE_404_NOT_FOUND -> UnknownInteractionData(interaction)
        else -> if (response.code.value in HttpStatusCode.CODE_RANGE_SERVER_ERROR) {
            CommunicationFailure
        } else {
            FailureData(Exception("Api Error: ${response.code}"))
        }
    }

/**
 * Only realtime interaction data take captures, trackers and optimizations from the body; the
 * delayed kinds and realtime properties keep just the interaction and transaction id.
 */
private fun mapSuccessResponse(
    response: Success<AuthApiResponse>,
    customerInteractionData: CustomerInteractionData,
    interaction: Interaction,
    decoder: Base64Codec
): SuccessData {
    // A missing tid still yields a TransactionId, built from an empty string.
    val transactionId = TransactionId(response.body.tid?.value.orEmpty())

    // In each realtime set, mapNotNull drops directives whose conversion returns null and
    // toMutableSet collapses equal points, so three captures where one converts to null and the
    // other two convert to equal models give a one-element set.
    return when (customerInteractionData) {
        is DelayedCustomerInteractionData -> SuccessDelayedInteractionData(
            interaction = interaction,
            tid = transactionId
        )

        is DelayedCustomerPropertiesData -> SuccessDelayedPropertiesData(
            interaction = interaction,
            tid = transactionId
        )

        is RealtimeCustomerInteractionData -> SuccessInteractionData(
            interaction = interaction,
            tid = transactionId,
            captureAttributePoints = response.body.captures.mapNotNull(OptimizationDirective::toCaptureModel)
                .toMutableSet(),
            captureActivityPoints = response.body.trackers.mapNotNull(TrackDirectiveObject::toCaptureActivityPoint)
                .toMutableSet(),
            optimizationPoints = response.body.optimizations.mapNotNull {
                // Optimizations that cannot be turned into a point are skipped.
                it.toResponse(decoder)
            }.toMutableSet()
        )

        is RealtimeCustomerPropertiesData -> SuccessPropertiesData(
            interaction = interaction,
            tid = transactionId
        )
    }
}

/**
 * Dispatches on the response subtype; anything thrown while mapping is caught by getOrElse and
 * returned as FailureData instead of propagating to the caller.
 */
fun toInteractionResult(
    response: HttpResponse<AuthApiResponse, AuthApiResponse>,
    customerInteractionData: CustomerInteractionData,
    decoder: Base64Codec
): BrandInteractionData = runCatching {
    // Read before dispatch so every mapper gets the same interaction; because it sits inside
    // runCatching, a failure here also ends as FailureData.
    val interaction = customerInteractionData.interaction

    // Bodiless successes and bodiless errors share mapStatusCodeResponse, while UnknownError
    // carries its error straight into FailureData.
    when (response) {
        is NetworkError -> mapExceptionResponse(response)
        is UnknownError -> FailureData(response.error)
        is ApiErrorNoBody, is SuccessNoBody -> mapStatusCodeResponse(
            response = response,
            interaction = interaction
        )

        is ApiError -> mapNotFoundResponse(
            response = response,
            interaction = interaction
        )

        is Success -> mapSuccessResponse(
            response = response,
            customerInteractionData = customerInteractionData,
            interaction = interaction,
            decoder = decoder
        )
    }
}.getOrElse { ex ->
    FailureData(ex)
}

/**
 * Returns null when the interaction or its uri is null.
 */
fun Interaction?.toUri(): URI? = runCatching {
    // An exception while reading uri also gives null, because getOrNull swallows it.
    this?.uri
}.getOrNull()

/**
 * Builds the create request from delayed interaction data and is the only builder here that sets a
 * timestamp, converted with toUtcDate. The uri is wrapped in InteractionObject only when toUri
 * gives a value, and any exception in the conversions yields null instead of a request.
 */
fun DelayedCustomerInteractionData.toCreateRequest(): AnalyticsEvent? = runCatching {
    AnalyticsEvent(
        timestamp = dateOfInteraction.toUtcDate(),
        customerKey = lowerCaseToNull(customerKey?.value),
        customerKeyName = trimToNull(customerKeyName?.value),
        device = deviceInformation.toDeviceObject(),
        properties = properties.toEntries(),
        uri = interaction.toUri()?.let(::InteractionObject)
    )
}.getOrNull()

/**
 * Same fields as the create request minus the timestamp, taken from delayed properties data; a
 * failure in any conversion yields null.
 */
fun DelayedCustomerPropertiesData.toUpdateRequest(): ClientInfo? = runCatching {
    ClientInfo(
        customerKey = lowerCaseToNull(customerKey?.value),
        customerKeyName = trimToNull(customerKeyName?.value),
        device = deviceInformation.toDeviceObject(),
        properties = properties.toEntries(),
        uri = interaction.toUri()?.let(::InteractionObject)
    )
}.getOrNull()

/**
 * Builds the same ClientInfo shape from realtime interaction data; its body matches
 * toUpdateRequest and toFetchRequest field for field, so a field change has to be made in all
 * three.
 */
fun RealtimeCustomerInteractionData.toDeleteRequest(): ClientInfo? = runCatching {
    ClientInfo(
        customerKey = lowerCaseToNull(customerKey?.value),
        customerKeyName = trimToNull(customerKeyName?.value),
        device = deviceInformation.toDeviceObject(),
        properties = properties.toEntries(),
        uri = interaction.toUri()?.let(::InteractionObject)
    )
}.getOrNull()

/**
 * Realtime properties counterpart of the builders above; as with them, any thrown conversion gives
 * null.
 */
fun RealtimeCustomerPropertiesData.toFetchRequest(): ClientInfo? = runCatching {
    ClientInfo(
        customerKey = lowerCaseToNull(customerKey?.value),
        customerKeyName = trimToNull(customerKeyName?.value),
        device = deviceInformation.toDeviceObject(),
        properties = properties.toEntries(),
        uri = interaction.toUri()?.let(::InteractionObject)
    )
}.getOrNull()
