/*
 * Runs each customer interaction as enqueued work instead of calling the wrapped exchange
 * directly, with a tag and priority chosen by whether the interaction is delayed or realtime.
 * execute builds the work item, logs every status it reports and suspends until the first status
 * that is neither queued nor in progress. That status becomes the BrandInteractionData result, and
 * any error other than coroutine cancellation becomes FailureData.
 */
package app.interaction.exchange

import app.diagnostics.InteractionLogMessage
import app.logging2.Logger2
import app.work.OperationStatus
import app.work.Priority
import app.work.WorkItem
import app.work.WorkManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach

/**
 * Runs the interaction exchange as work enqueued on the work manager and
 * turns the first finished work status into the exchange result.
 */
open class InteractionExchangeWork(
        private val workManager : WorkManager,
        private val exchange : InteractionExchange,
        private val logger : Logger2)
    : InteractionExchange
{

    // Delayed interactions and properties run at NORMAL priority and realtime ones at HIGH. The
    // when has no else branch, so a new CustomerInteractionData subtype will not compile until it
    // is mapped here.
    private fun priorityOf(interaction : CustomerInteractionData) : Priority = when(interaction) {
        is CustomerInteractionData.DelayedCustomerInteractionData,
        is CustomerInteractionData.DelayedCustomerPropertiesData -> Priority.NORMAL
        is CustomerInteractionData.RealtimeCustomerInteractionData,
        is CustomerInteractionData.RealtimeCustomerPropertiesData -> Priority.HIGH
    }
    // Delayed and realtime work carry different tag strings, so the two kinds stay distinguishable
    // once enqueued.
    private fun tagOf(interaction : CustomerInteractionData) : Any = when(interaction) {
        is CustomerInteractionData.DelayedCustomerInteractionData,
        is CustomerInteractionData.DelayedCustomerPropertiesData -> "DELAYED_CUSTOMER_INTERACTION_WORK_TAG"
        is CustomerInteractionData.RealtimeCustomerInteractionData,
        is CustomerInteractionData.RealtimeCustomerPropertiesData -> "INTERACTION_WORK_TAG"
    }

    //interaction contains the uri to identify what the interaction is for
    final override suspend fun execute(interaction : CustomerInteractionData) : BrandInteractionData = try {
        val interactionExchangeExecutor : WorkItem = interactionExchangeWorkRequest(
                tag = tagOf(interaction),
                priority = priorityOf(interaction),
                interactionExchange = exchange,
                customerInteractionData = interaction)
        // Logging happens before the filter below, so queued and in-progress updates are logged
        // too. If the flow ends without a terminal status, first() throws and the outer catch
        // returns FailureData.
        val msg : Flow<OperationStatus> = this.workManager.enqueue(interactionExchangeExecutor).status
                .onEach { out ->
                    this.logger.log(InteractionLogMessage.INTERACTION_WORK_STATUS, null, out, interaction.interaction)
                }
        // queued and in-progress updates are skipped; the first remaining status is the outcome
        val workStatus = msg.filterNot { it is OperationStatus.Queued || it is OperationStatus.InProgress }.first()

        // Cancelled work becomes FailureData wrapping an IllegalStateException.
        val value : BrandInteractionData = when (workStatus) {
            OperationStatus.Cancelled,
            OperationStatus.InProgress,
            OperationStatus.Queued -> BrandInteractionData.FailureData(IllegalStateException("Cancelled,InProgress, or Queued"))
            is OperationStatus.Failed -> {
                // A Failed status is not an error by itself: if its result carries a
                // BrandInteractionData, that value is returned. A missing, mistyped or throwing
                // value gives FailureData(null).
                val result = workStatus.value
                (try { result.value as? BrandInteractionData } catch (e : Throwable) { null }) ?: BrandInteractionData.FailureData(null)
            }
            is OperationStatus.Completed -> {
                val result = workStatus.value
                (try { result.value as? BrandInteractionData } catch (e : Throwable) { null }) ?: BrandInteractionData.FailureData(null)
            }
        }
        logger.log(InteractionLogMessage.INTERACTION_WORK_RESULT, null, value, interaction.interaction)
        value
    } catch (e : CancellationException) {
        throw e
    } catch (e : Throwable) {
        logger.error(e)
        BrandInteractionData.FailureData(e)
    }
}
