/*
 * Drains a locally stored queue of delayed customer interactions whenever internet becomes
 * available, a StoreResult.Empty arrives, or a live send succeeds. Each trigger runs process,
 * which looks up the datasource, exchange delayer, logger and connection from the service locator.
 * It then repeatedly sends the oldest stored entry that matches the current configuration,
 * deleting entries whose answers are final. Every action that passes the filter maps to a NoOp
 * output, and the whole chain runs on the IO dispatcher.
 */
package app.interaction.exchange

import app.config.ConfigSelectors
import app.config.inDesignTimeMode
import app.config.selectedExperienceId
import app.config.SiteKey
import app.diagnostics.CoreErrorCode
import app.diagnostics.DelayedInteractionError
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import xb.GetState
import app.logging2.Logger2
import app.state.effects.Id
import app.store.MapState
import app.util.MxoException
import app.util.Result
import app.runtime.TransactionId
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyNetwork
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyRuntime
import identity.tid.tidValueSelector
import network.state.hasInternetSelector
import network.state.InternetStatus
import network.state.NetworkUpdate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Wraps createEpicFlow as an Epic so that the locator, the action stream and the state getter come
 * from the epic runtime.
 */
fun delayedInteractionsProcessEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { locator, actions, getState ->
    createEpicFlow(
        epicDispatchers = epicDispatchers,
        serviceLocator = locator,
        actions = actions,
        getState = getState
    )
}

private fun createEpicFlow(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: GetState<MapState>
): Flow<EpicOutput.NoOp> {
    // Only three kinds of action start a drain: internet becoming available, StoreResult.Empty,
    // and an InteractionSendResult carrying SuccessData; a live send with any other data does not.
    return actions.filter {
        when (it) {
            is NetworkUpdate.HasInternet,
            is StoreResult.Empty -> true

            is InteractionSendEvent.InteractionSendResult -> {
                it.brandInteractionData is BrandInteractionData.SuccessData
            }

            else -> false
        }
    }.onEach {
        // process suspends inside onEach, so a later trigger waits until the current drain returns
        // instead of running alongside it.
        process(serviceLocator, getState)
    }.catch { cause: Throwable ->
        serviceLocator.locate<Any>(ServiceLocatorKeyCommon.COMMON_LOGGER).let {
            // An exception from any step is logged here, with Logger2.DEFAULT used when the
            // locator returns something that is not a Logger2, and the flow then completes, so
            // later actions are no longer collected.
            val logger = if (it is Logger2) {
                it
            } else {
                Logger2.DEFAULT
            }
            logger.logError(cause)
        }
    }.map {
        // Each filtered action yields one NoOp, emitted only after its drain has returned.
        EpicOutput.NoOp
    }.flowOn(epicDispatchers.io)
}

/**
 * Returns true only when the delete succeeded and reported true; a Failure, a false value or a
 * null value is logged and gives false, which process treats as a signal to stop draining.
 */
private suspend fun deletedEntry(
    datasource: InteractionCounter,
    entity: DelayedCustomerInteractionEntity,
    logger: Logger2
): Boolean {
    val id = TextToken.of(entity.id?.toString())
    var deletedOk = false
    when (val deleteResult = datasource.delete(id)) {
        is Result.Failure -> {
            logRemovalError(logger, entity, deleteResult.value)
        }

        is Result.Success -> {
            deletedOk = deleteResult.value ?: false
            if (deletedOk.not()) {
                logRemovalError(logger, entity)
            }
        }
    }
    return deletedOk
}

/**
 * Always logs the generic removal error with the entity; when an exception is given, it also logs
 * a second entry with that exception's system code, cause and message params.
 */
private fun logRemovalError(
    logger: Logger2,
    entity: DelayedCustomerInteractionEntity,
    exception: MxoException? = null
) {
    logger.log(DelayedInteractionError.ERROR_REMOVING_SENT_DELAYED_INTERACTION, exception, entity)
    exception?.let {
        val systemCode = it.systemCode
        val cause = it.cause
        val messageParams = it.messageParams
        logger.log(systemCode, cause, messageParams)
    }
}

private suspend fun process(locator: ServiceLocator?, getState: GetState<MapState>) {
    val defaultLogger = Logger2.DEFAULT

    // A missing or wrongly typed datasource aborts the drain, logging ERROR_SERVICE_NOT_FOUND
    // through the locator's logger or the default one.
    val interactionsDatasource = locator?.locate<Any>(
        ServiceLocatorKeyRuntime.RUNTIME_DELAYED_CUSTOMER_INTERACTION_ENTITY_DATA_SOURCE
    )?.let {
        it as? InteractionCounter
    } ?: run {
        (locator?.locate<Any>(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: defaultLogger)
            .log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, InteractionCounter::class.simpleName)
        return
    }

    val logger = locator?.locate<Any>(ServiceLocatorKeyCommon.COMMON_LOGGER)?.let {
        if (it is Logger2) it else defaultLogger
    } ?: defaultLogger

    val exchangeDelayer = locator?.locate<Any>(ServiceLocatorKeyRuntime.RUNTIME_INTERACTION_EXCHANGE_DELAYER)?.let {
        it as? InteractionExchange
    } ?: run {
        logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, InteractionExchange::class.simpleName)
        return
    }

    // Unlike the other services, a missing connection is only logged; the loop then relies on the
    // state's internet flag alone.
    val connection = locator?.locate<Any>(ServiceLocatorKeyNetwork.NETWORK_CONNECTION)?.let {
        if (it is InternetStatus) it else null
    } ?: run {
        logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, InternetStatus::class.simpleName)
        null
    }

    // Not Init
    if (ConfigSelectors.runtimeReady(getState.invoke()).not()) {
        return
    }

    // SdkMode Stop
    if (inDesignTimeMode(getState.invoke())) {
        return
    }

    // While there is internet, send the oldest stored interaction
    while (hasInternetSelector(getState.invoke()) || connection?.hasInternet() == true) {
        val currentState = getState.invoke()

        // Entries are re-read on every pass, so an entry deleted on the previous pass is not
        // picked again; a Failure result or a value that is not a list ends the drain.
        val interactions = when (val result = interactionsDatasource.retrieveAll()) {
            is Result.Success -> result.value as? List<DelayedCustomerInteractionEntity> ?: return
            else -> return
        }

        // Only entries whose site key, touchpoint URI and server config equal the current ones
        // qualify; when none are left, the drain ends.
        val localInt = interactions.filter {
            it.sitekey == ConfigSelectors.credentials(currentState) &&
                it.touchpoint?.uri == ConfigSelectors.baseUri(currentState) &&
                it.thinstance == ConfigSelectors.serverConfig(currentState)
        }.minByOrNull {
            it.timestamp
        } ?: return

        logger.log(DelayedInteractionError.OLDEST, null, localInt)

        val interaction = buildDelayedInteraction(
            delayedInteraction = localInt,
            tid = tidValueSelector(getState.invoke()),
            releaseId = selectedExperienceId(getState.invoke())
        )

        val brandAnswer = exchangeDelayer.execute(interaction)

        // DelayData and CommunicationFailure keep the entry and stop the drain. Success and the
        // listed rejection types delete the entry and continue. Any other answer deletes nothing,
        // so the next pass sends the same oldest entry again.
        when (brandAnswer) {
            is BrandInteractionData.SuccessData -> {
                logger.log(DelayedInteractionError.SUCCESS_SENDING, null, interaction)
                if (!deletedEntry(interactionsDatasource, localInt, logger)) {
                    return
                }
            }

            is BrandInteractionData.DelayData, is BrandInteractionData.CommunicationFailure -> {
                logger.log(DelayedInteractionError.ERROR_SENDING_DELAYED, null, brandAnswer)
                return
            }

            is BrandInteractionData.FailureData,
            is BrandInteractionData.MissingData,
            is BrandInteractionData.OptOutData,
            is BrandInteractionData.NotInInteractionMapData,
            is BrandInteractionData.DisabledData,
            is BrandInteractionData.UnknownInteractionData,
            is BrandInteractionData.UnknownTouchpointData -> {
                logger.log(DelayedInteractionError.ERROR_SENDING_DELAYED, null, brandAnswer)
                if (!deletedEntry(interactionsDatasource, localInt, logger)) {
                    return
                }
            }

            else -> Unit
        }
    }
}

/**
 * Copies the stored fields into the outgoing type that matches the entity. tid and releaseId come
 * from the current state rather than from storage, and a null stored site key becomes
 * SiteKey.empty.
 */
private fun buildDelayedInteraction(
    delayedInteraction: DelayedCustomerInteractionEntity,
    tid: TransactionId?,
    releaseId: Id?
): CustomerInteractionData {
    return when (delayedInteraction) {
        is DelayedCustomerInteractionEntity.DelayedInteractionEntity -> {
            CustomerInteractionData.DelayedCustomerInteractionData(
                interaction = delayedInteraction.interaction,
                sitekey = delayedInteraction.sitekey ?: SiteKey.empty,
                deviceInformation = delayedInteraction.deviceInformation,
                dateOfInteraction = delayedInteraction.timestamp,
                tid = tid,
                properties = delayedInteraction.properties,
                releaseId = releaseId,
                customerKey = delayedInteraction.customerKey,
                customerKeyName = delayedInteraction.customerKeyName,
                isAutomatic = delayedInteraction.isAutomatic
            )
        }

        is DelayedCustomerInteractionEntity.DelayedPropertiesEntity -> {
            CustomerInteractionData.DelayedCustomerPropertiesData(
                interaction = delayedInteraction.interaction,
                sitekey = delayedInteraction.sitekey ?: SiteKey.empty,
                deviceInformation = delayedInteraction.deviceInformation,
                properties = delayedInteraction.properties,
                dateOfInteraction = delayedInteraction.timestamp,
                tid = tid,
                releaseId = releaseId,
                customerKey = delayedInteraction.customerKey,
                customerKeyName = delayedInteraction.customerKeyName,
                isAutomatic = delayedInteraction.isAutomatic
            )
        }
    }
}
