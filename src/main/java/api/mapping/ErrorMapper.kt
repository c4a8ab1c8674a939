/*
 * Converts between interaction request and response types and the exceptions a caller receives.
 * toRequestResult returns an InteractionResponse only for SuccessData and throws for each other
 * brand outcome. SdkException, LogRecord and MxoException are each mapped to a CodedException
 * carrying a number and message. toRequestState and toDetailedState build customer data from an
 * InteractionRequest plus credentials, device information and experience id read from the store's
 * MapState, and both mark the result as not automatic.
 */
package api.mapping

import app.config.ConfigSelectors
import app.config.selectedExperienceId
import app.config.SiteKey
import app.device.locationSelector
import app.diagnostics.RequestErrorCode
import app.interaction.Interaction
import app.interaction.InteractionRequest
import app.interaction.InteractionResponse
import app.interaction.exchange.BrandInteractionData
import app.interaction.exchange.CustomerInteractionData
import app.interactions.CodedException
import app.interactions.MessageException
import app.logging2.LogRecord
import app.store.MapState
import app.util.MxoException
import app.util.SdkException
import com.zalbetia.mxo.internal.runtime.Properties
import java.net.URI

/**
 * Converts a request [BrandInteractionData] [CustomerInteractionData] tuple into an [InteractionResponse].
 */
fun toRequestResult(
    customerData: CustomerInteractionData,
    brandData: BrandInteractionData
): InteractionResponse {
    // The brand data supplies its own message and number only when that variant is also a
    // LogRecord. Otherwise the message is null and the number is -1, so a FailureData that is not
    // a LogRecord throws CodedException(-1, "Failed.").
    val brandError = brandData as? LogRecord
    val errorMessage = brandError?.message
    val errorNumber = brandError?.number ?: -1
    // SuccessData is the only branch that yields a value. Every other branch throws, either a
    // MessageException with no number or a CodedException carrying errorNumber.
    return when (brandData) {
        BrandInteractionData.CommunicationFailure -> throw MessageException(
            errorMessage ?: "Communication Failure."
        )
        BrandInteractionData.DelayData -> throw CodedException(
            errorNumber,
            errorMessage ?: "Delayed."
        )
        is BrandInteractionData.FailureData -> throw CodedException(
            errorNumber,
            errorMessage ?: "Failed."
        )
        BrandInteractionData.MissingData -> throw MessageException(
            errorMessage ?: "No body data."
        )
        BrandInteractionData.NotInInteractionMapData -> throw CodedException(
            errorNumber,
            errorMessage ?: "Not in interaction map."
        )
        BrandInteractionData.OptOutData -> throw CodedException(
            errorNumber,
            errorMessage ?: "Opted out."
        )
        BrandInteractionData.DisabledData -> throw CodedException(
            errorNumber,
            errorMessage ?: "Disabled."
        )
        is BrandInteractionData.UnknownInteractionData -> throw MessageException(
            errorMessage ?: "Unknown interaction."
        )
        is BrandInteractionData.UnknownTouchpointData -> throw MessageException(
            errorMessage ?: "Unknown touchpoint."
        )
        is BrandInteractionData.SuccessData -> InteractionResponse.create(
            interaction = Interaction(value = brandData.interaction.uri ?: URI("")),
            transactionId = brandData.tid.value,
            brandInteractionData = brandData,
            customerInteractionData = customerData
        )
    }
}

/**
 * Provides an [CodedException] for the [SdkException] error.
 */
fun SdkException.toErrorResponse(): CodedException {
    // This default is kept when the code has no message or when formatting it fails.
    var errorMessage = "An error occurred."
    val errorNumber = code.number
    // Any exception from format, such as parameters that do not match the format string, is caught
    // here so that the default message is returned.
    try {
        // The message of the code is a format string for the exception's parameters.
        code.message?.format(params)?.let { errorMessage = it }
    } catch (e: Throwable) {
    }
    return CodedException(
        number = errorNumber,
        message = errorMessage
    )
}

/**
 * Provides an [CodedException] for the [LogRecord] error.
 */
fun LogRecord.toErrorFromState(): CodedException = CodedException(
    number = number,
    message = message.orEmpty()
)

/**
 * Provides an [CustomerInteractionData.RealtimeCustomerInteractionData] set for the request.
 */
fun InteractionRequest.toRequestState(state: MapState): CustomerInteractionData =
    CustomerInteractionData.RealtimeCustomerInteractionData(
        interaction = app.interaction.exchange.Interaction(uri = interaction.value),
        sitekey = ConfigSelectors.credentials(state) ?: SiteKey.empty,
        deviceInformation = locationSelector(state),
        properties = properties?.let { Properties(it) },
        releaseId = selectedExperienceId(state),
        // A public send is a manual interaction, so disabled automatic tracking does not skip it.
        isAutomatic = false,
    )

/**
 * Provides an [CustomerInteractionData.RealtimeCustomerPropertiesData] set for the request.
 */
fun InteractionRequest.toDetailedState(state: MapState): CustomerInteractionData.RealtimeCustomerPropertiesData {
    // Builds the same fields as toRequestState, but returns the properties-specific type and
    // insists on properties being present.
    val requestInteraction = app.interaction.exchange.Interaction(uri = interaction.value)
    // Falls back to SiteKey.empty when the credentials selector returns null.
    val credentials = ConfigSelectors.credentials(state) ?: SiteKey.empty
    val devicePlatformInformation = locationSelector(state)
    // A local copy lets the non-null smart cast hold in the else branch after the isNullOrEmpty
    // check.
    val properties = properties

    // Both null and empty properties throw ERROR_MISSING_PROPERTIES_REQUEST before any data object
    // is built. toRequestState instead passes null properties through.
    return if (properties.isNullOrEmpty()) {
        throw SdkException(
            code = RequestErrorCode.ERROR_MISSING_PROPERTIES_REQUEST,
            throwable = null,
        )
    } else {
        CustomerInteractionData.RealtimeCustomerPropertiesData(
            interaction = requestInteraction,
            sitekey = credentials,
            deviceInformation = devicePlatformInformation,
            properties = Properties(properties),
            releaseId = selectedExperienceId(state),
            isAutomatic = false,
        )
    }
}

/**
 * Provides the [CodedException] that a caller is given for an [MxoException].
 */
fun MxoException.toPublicException(): CodedException = CodedException(
    number = systemCode.number,
    message = message.orEmpty()
)
