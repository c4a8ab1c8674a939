package app.interaction.exchange

import app.diagnostics.InteractionLogMessage
import app.interaction.exchange.InteractionSelectors.uriResolver
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.util.Result

/**
 * valid interaction data and enhanced interaction data is parsed into BrandInteractionData types
 * Invalid paths and interaction data is parsed into UnknownInteractionData or FailureData types
 */

class InteractionExchangeValidator(
        private val exchange : InteractionExchange,
        private val store : Store<MapState>,
        private val logger : Logger2) : InteractionExchange {

    // resolves the interaction against the current state and copies the resolved one into the request
    private fun enrich(interaction : CustomerInteractionData) : CustomerInteractionData? {
        // The resolver is built from the current store state on each call, so resolution follows
        // state changes between calls.
        val uriEnvironment = uriResolver(store.state)
        val brandInteractionData = uriEnvironment(interaction.interaction)
        // Null means the URI could not be resolved, and execute then reports
        // UnknownInteractionData.
        brandInteractionData ?: return null
        // Each copy replaces only the interaction field and keeps the subtype and its other
        // fields.
        return when (interaction) {
            is CustomerInteractionData.DelayedCustomerInteractionData -> interaction.copy(interaction = brandInteractionData)
            is CustomerInteractionData.DelayedCustomerPropertiesData -> interaction.copy(interaction = brandInteractionData)
            is CustomerInteractionData.RealtimeCustomerInteractionData -> interaction.copy(interaction = brandInteractionData)
            is CustomerInteractionData.RealtimeCustomerPropertiesData -> interaction.copy(interaction = brandInteractionData)
        }
    }

    //interaction contains the uri to identify what the interaction is for
    override suspend fun execute(interaction : CustomerInteractionData) : BrandInteractionData = try {
        val brandInteractionData = interaction.interaction
        val authority = brandInteractionData.uri?.authority
        val scheme = brandInteractionData.uri?.scheme
        // A missing scheme counts the same as a missing authority: both send the interaction
        // through enrich before forwarding.
        val missingAuthority = authority.isNullOrEmpty() || scheme.isNullOrEmpty()

        val pathValue = validatePath(brandInteractionData)

        val path = brandInteractionData.uri?.toString()
        // Branch order matters: an empty URI wins over a path failure, and a path failure wins
        // over a missing authority.
        val result = when {
            path.isNullOrEmpty() -> BrandInteractionData.UnknownInteractionData(brandInteractionData) //unknown path/app
            pathValue is Result.Failure -> BrandInteractionData.FailureData(pathValue.value)  // invalid path response
            missingAuthority -> {
                val enriched = enrich(interaction)
                when(enriched) {
                    null-> BrandInteractionData.UnknownInteractionData(brandInteractionData) //unknown path/app
                    else -> exchange.execute(enriched)
                }
            }
            else ->  exchange.execute(interaction)
        }

        // Logged for every branch result; a thrown exception skips this and is logged by the catch
        // below.
        logger.log(InteractionLogMessage.INTERACTION_VALIDATOR_RESULT, null, brandInteractionData, result)
        result
    } catch (e : Throwable) {
        // Any throwable, including one from the wrapped exchange, is returned as FailureData
        // instead of propagating.
        logger.error(e)
        BrandInteractionData.FailureData(e)
    }
}
