/*
 * Wraps an optional inner exchange so that every call returns a BrandInteractionData instead of
 * throwing. A missing inner exchange becomes a logged FailureData, and any caught throwable is
 * logged and returned as FailureData. For realtime customer properties data, a
 * CommunicationFailure from the batched call triggers repeatProperties(). It resends the
 * properties one entry per call and passes each successful transaction id into the next request.
 * All other data types go straight to the inner exchange.
 */
package app.interaction.exchange

import app.diagnostics.CoreErrorCode
import app.logging2.Logger2
import app.runtime.TransactionId
import app.util.MxoException
import com.zalbetia.mxo.internal.runtime.Properties

class PropertiesInteractionExchange(
    private val exchange: InteractionExchange?,
    private val logger: Logger2
) : InteractionExchange {

    override suspend fun execute(data: CustomerInteractionData): BrandInteractionData {
        return try {
            exchange?.let { nonNullExchange ->
                if (data is CustomerInteractionData.RealtimeCustomerPropertiesData) {
                    val success = nonNullExchange.execute(data)
                    when (success) {
                        // Only CommunicationFailure triggers the per-property retry; SuccessData,
                        // FailureData and any other result are returned unchanged.
                        BrandInteractionData.CommunicationFailure -> repeatProperties(nonNullExchange, data)
                        else -> success
                    }
                } else {
                    nonNullExchange.execute(data)
                }
            } ?: run {
                // This is reached only when no inner exchange was supplied; the
                // NullPointerException here is only built as the MxoException's cause and is not
                // thrown.
                logger.d(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, "Interaction Exchange")
                BrandInteractionData.FailureData(
                    MxoException(
                        NullPointerException("Interaction Exchange"),
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        "Interaction Exchange"
                    )
                )
            }
        } catch (exception: Throwable) {
            logger.b(exception)
            BrandInteractionData.FailureData(exception)
        }
    }

    private suspend fun repeatProperties(
        exchange: InteractionExchange,
        data: CustomerInteractionData.RealtimeCustomerPropertiesData,
    ): BrandInteractionData {
        // The tid starts as the caller's tid and is replaced by each SuccessData's tid. With
        // entries a and b and original tid T0, a is sent with T0, and if a returns tid T1, b is
        // sent with T1.
        var lastTid: TransactionId? = data.tid
        var lastBrandInteractionDataResult: BrandInteractionData? = null

        return try {
            data.properties
                .forEach { (key, value) ->
                    val properties = Properties(mapOf(key to value))
                    val updatedData = data.copy(
                        properties = properties,
                        tid = lastTid
                    )
                    val newBrandInteractionDataResult = exchange.execute(updatedData)
                    if (newBrandInteractionDataResult is BrandInteractionData.SuccessData) {
                        lastBrandInteractionDataResult =
                            newBrandInteractionDataResult as BrandInteractionData.SuccessData
                        lastTid = (newBrandInteractionDataResult as BrandInteractionData.SuccessData).tid
                    }
                }
            // If properties are empty or no entry succeeds, the result is CommunicationFailure;
            // otherwise it is the last SuccessData, even if later entries failed.
            lastBrandInteractionDataResult ?: BrandInteractionData.CommunicationFailure
        } catch (exception: Throwable) {
            logger.b(exception)
            BrandInteractionData.FailureData(exception)
        }
    }
}
