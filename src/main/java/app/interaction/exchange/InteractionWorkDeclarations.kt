/*
 * Wraps one interaction exchange call into a prioritized work item. The worker runs the exchange
 * and turns its BrandInteractionData into a WorkResult; on a thrown exception it logs the error
 * and returns a failure.
 */
package app.interaction.exchange

import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import app.logging.Logger
import app.work.DefaultWorkItem
import app.work.WorkItem
import app.work.Priority as WorkPriority
import app.work.WorkResult
import app.work.Worker

/**
 * The customer data are captured by the worker and only sent when the work item executes.
 */
fun interactionExchangeWorkRequest(
    tag: Any?,
    priority: WorkPriority,
    interactionExchange: InteractionExchange,
    customerInteractionData: CustomerInteractionData
): WorkItem {
    return DefaultWorkItem(priority, tag, object : Worker {
        override suspend fun execute(): WorkResult {
            return try {
                val result =
                    interactionExchange.execute(customerInteractionData)

                // This when is the try's value and has no else, so every BrandInteractionData kind
                // must appear; only SuccessData subtypes and DelayData count as success, and both
                // results keep the data itself.
                when (result) {
                    BrandInteractionData.CommunicationFailure,
                    BrandInteractionData.MissingData,
                    BrandInteractionData.NotInInteractionMapData,
                    BrandInteractionData.DisabledData,
                    is BrandInteractionData.FailureData,
                    is BrandInteractionData.UnknownInteractionData,
                    is BrandInteractionData.OptOutData,
                    is BrandInteractionData.UnknownTouchpointData -> {
                        WorkResult.Failure(result)
                    }

                    is BrandInteractionData.SuccessData,
                    BrandInteractionData.DelayData -> {
                        WorkResult.Success(result)
                    }
                }

            } catch (ex: Throwable) {
                // The logger is looked up only on failure; with no ServiceLocator instance or a
                // located object that is not a Logger, Logger.nil is used.
                val logger = ServiceLocator.instance?.let { serviceLocator ->
                    serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
                } ?: Logger.nil
                logger.error(ex)
                val failure = BrandInteractionData.FailureData(ex)
                WorkResult.Failure(failure)
            }
        }
    })

}
