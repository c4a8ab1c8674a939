/*
 * Wraps another InteractionExchange so each call carries the transaction id held in the store, and
 * a returned id is written back. Before delegating, the tid is read from store.state and copied
 * into the data. A SuccessData tid from the delegate is logged and dispatched as an
 * IdentityUpdateTid action. Any other result passes through unchanged.
 */
package app.interaction.exchange

import app.diagnostics.CoreErrorCode
import app.diagnostics.InteractionLogMessage
import app.logging.Logger
import app.runtime.TransactionId
import app.store.MapState
import app.store.Store
import app.util.MxoException
import identity.tid.IdentityResult
import identity.tid.tidValueSelector

internal class InteractionExchangeTid(
    private val exchange: InteractionExchange?,
    private val store: Store<MapState>,
    private val logger: Logger,
) : InteractionExchange {

    override suspend fun execute(data: CustomerInteractionData): BrandInteractionData = try {
        // A missing delegate is logged and returned as FailureData wrapping an
        // ERROR_SERVICE_NOT_FOUND MxoException instead of throwing.
        val delegate = exchange ?: return MxoException(
            cause = NullPointerException("Interaction Exchange"),
            systemCode = CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
            "Interaction Exchange",
        ).let { mxoException ->
            logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, "Interaction Exchange")
            BrandInteractionData.FailureData(mxoException)
        }

        // The selected tid may be null, and it replaces whatever tid the incoming data already
        // held.
        val tidValue = tidValueSelector(store.state)
        val interactionDataDelegate = data.withTid(tid = tidValue)
        val interactionResultDelegate = delegate.execute(interactionDataDelegate)
        val result = if (interactionResultDelegate is BrandInteractionData.SuccessData) {
            logger.log(InteractionLogMessage.SUCCESS_TID, null, data.interaction, interactionResultDelegate.tid)
            val event = IdentityResult.IdentityUpdateTid(tid = interactionResultDelegate.tid)
            // Dispatched only for SuccessData, so a failed exchange leaves the stored tid
            // untouched.
            store.dispatch(action = event)
            interactionResultDelegate
        } else {
            interactionResultDelegate
        }

        result
    } catch (exception: Throwable) {
        logger.error(exception)
        BrandInteractionData.FailureData(exception)
    }

    /**
     * Each subtype needs its own copy call; only tid changes, and the subtype is kept.
     */
    private fun CustomerInteractionData.withTid(tid: TransactionId?): CustomerInteractionData = when (val interactionData = this) {
        is CustomerInteractionData.DelayedCustomerInteractionData -> {
            interactionData.copy(tid = tid)
        }

        is CustomerInteractionData.DelayedCustomerPropertiesData -> {
            interactionData.copy(tid = tid)
        }

        is CustomerInteractionData.RealtimeCustomerInteractionData -> {
            interactionData.copy(tid = tid)
        }

        is CustomerInteractionData.RealtimeCustomerPropertiesData -> {
            interactionData.copy(tid = tid)
        }
    }
}
