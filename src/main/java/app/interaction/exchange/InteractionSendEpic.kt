/*
 * Turns interaction-send actions into result actions. The epic keeps only the two send events and
 * reads the current state for each one. From credentials, location, tid and selected experience it
 * builds realtime customer data. It runs that data through the interaction exchange, looked up for
 * each action, and emits a result only for success data.
 */
package app.interaction.exchange

import app.config.ConfigSelectors
import app.config.inDesignTimeMode
import app.config.selectedExperienceId
import app.config.SiteKey
import app.device.locationSelector
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import xb.GetState
import app.logging2.Logger2
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import identity.tid.tidValueSelector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Binds the dispatcher provider; the Epic supplies the locator, action stream and state getter.
 */
internal fun interactionSendEpic(
    epicDispatchers: DispatcherProvider
): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    createEpicFlow(
        epicDispatchers,
        serviceLocator,
        actions,
        getState
    )
}

/**
 * The catch wraps the whole collection, so once an exception is logged the flow completes and
 * later send actions are no longer handled; flowOn moves collection and execute onto the IO
 * dispatcher.
 */
private fun createEpicFlow(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>
): Flow<Any> = flow {
    // Any other action is dropped here without logging.
    actions.filter { action ->
        action is InteractionSendEvent.InteractionSend ||
                action is InteractionSendEvent.InteractionSendProperties
    }.collect { action ->
        val mapState = getState()
        // Design-time mode skips the action before any service lookup, so no request is made and
        // nothing is emitted.
        if (inDesignTimeMode(mapState)) return@collect

        // Get InteractionExchange from service locator
        val interactionExchange = (
                serviceLocator.locate(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE) as? InteractionExchange
        ) ?: run {
            ((serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2).log(
                CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                null,
                InteractionExchange::class.simpleName
            )
            // A missing exchange is logged as service-not-found, using the default Logger2 when no
            // logger is registered, and only this action is skipped.
            return@collect
        }

        // Missing credentials fall back to SiteKey.empty, so a request is still built.
        val sitekey = ConfigSelectors.credentials(mapState) ?: SiteKey.empty
        val deviceInformation = locationSelector(mapState)
        val tid = tidValueSelector(mapState)
        val experienceId = selectedExperienceId(mapState)

        // Build CustomerInteractionData based on action type
        val customerData = when (action) {
            is InteractionSendEvent.InteractionSend -> {
                // Both branches fill the same fields; the action type only picks the data subtype.
                CustomerInteractionData.RealtimeCustomerInteractionData(
                    interaction = action.interaction,
                    sitekey = sitekey,
                    deviceInformation = deviceInformation,
                    tid = tid,
                    properties = action.properties,
                    releaseId = experienceId
                )
            }

            is InteractionSendEvent.InteractionSendProperties -> {
                CustomerInteractionData.RealtimeCustomerPropertiesData(
                    interaction = action.interaction,
                    sitekey = sitekey,
                    deviceInformation = deviceInformation,
                    properties = action.properties,
                    tid = tid,
                    releaseId = experienceId
                )
            }

            else -> {
                ((serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2)
                    .log { "Send Interaction Invalid Action." }
                null
            }
        }
        if (customerData == null) return@collect

        // Each execute finishes before the next action is collected, so sends run strictly in
        // order.
        val interactionState = interactionExchange.execute(customerData)

        // Non-success brand data is dropped silently; the result pairs the request with the
        // success data.
        if (interactionState is BrandInteractionData.SuccessData) {
            emit(InteractionSendEvent.InteractionSendResult(customerData, interactionState))
        }
    }
}.catch { exception ->
    ((serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2)
        .log(exception)
}.flowOn(epicDispatchers.io)
