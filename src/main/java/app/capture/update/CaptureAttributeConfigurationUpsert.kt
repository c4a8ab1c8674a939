/*
 * Builds a thunk that saves a capture attribute configuration together with the customer attribute
 * it points to, and returns the result as a cold flow. The flow first resolves both data sources
 * and the workspace id. It then settles the linked ElveLor in getElveLor, which returns it as is
 * or creates it through the EvriZo data source. Only after that does it upsert the attribute, with
 * that ElveLor's id attached. The flow emits one pair of saved attribute and ElveLor, dispatches
 * activity actions at start and completion, and logs any failure before rethrowing it.
 */
package app.capture.update

import app.capture.attribute.AttributeValues
import app.capture.attribute.CaptureAttributeItem
import app.designtime.workspace.idSelector
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.diagnostics.ElveLorError
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Id
import app.state.effects.Updater
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeCaptureAttributeDataSource
import com.zalbetia.mxo.internal.services.designtimeEvriZoDataSource
import elvelor.ElveLor
import elvelor.EvriZoRequest
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * Nothing runs until the thunk is executed and the returned flow is collected; each collection
 * repeats the whole upsert.
 */
fun captureAttributeConfigurationUpsert(
    captureAttribute: AttributeValues,
    elveLor: ElveLor?
): ThunkAction<MapState> {
    return ThunkAction { serviceLocator, dispatcher, getState ->
        runUpsert(captureAttribute, elveLor, serviceLocator, dispatcher, getState)
    }
}

private fun runUpsert(
    captureAttribute: AttributeValues,
    elveLor: ElveLor?,
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: () -> MapState
): Flow<Pair<AttributeValues, ElveLor>> {
    // Falls back to DispatcherProvider.DEFAULT when the locator has no provider or holds an object
    // of another type.
    val dispatchers = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
        ?: DispatcherProvider.DEFAULT
    // Because flowOn is applied last, this body, onStart, onCompletion and catch all run on
    // dispatchers.io, while the collector stays in its own context.
    return flow {
        val captureAttributeDataSource = serviceLocator.designtimeCaptureAttributeDataSource
        // Logs before requireNotNull so that a missing service is recorded before the flow throws.
        if (captureAttributeDataSource == null) {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Default
            logger.error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
        }
        // The requireNotNull lambda throws an MxoException itself, so callers see
        // ERROR_UPSERTING_CAPTURE_ATTRIBUTE rather than a plain IllegalArgumentException.
        val upserter: Updater<app.capture.attribute.AttributeValues?, CaptureAttributeItem> =
            requireNotNull(captureAttributeDataSource) {
                throw MxoException(
                    NullPointerException("designtimeCaptureAttributeDataSource"),
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
                )
            }

        val evriZoDataSource = serviceLocator.designtimeEvriZoDataSource
        if (evriZoDataSource == null) {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Default
            logger.error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
        }
        val elveLorUpserter: Updater<ElveLor?, EvriZoRequest> =
            requireNotNull(evriZoDataSource) {
                throw MxoException(
                    NullPointerException("designtimeEvriZoDataSource"),
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
                )
            }

        val state = getState()
        // A missing workspace id aborts with a NullPointerException, which the catch below logs
        // and rethrows.
        val workspaceId: Id = idSelector(state)
            ?: throw NullPointerException("workspace id")

        // The ElveLor is resolved first because its id is copied onto the attribute below; a
        // creation in getElveLor has already happened if the attribute upsert then fails.
        val deferredElveLorId =
            getElveLor(elveLorUpserter, workspaceId, captureAttribute, elveLor)

        val deferredAttribute = if (captureAttribute.id == app.capture.attribute.AttributeValues.Companion.UNDECIDED) {
            // A configuration with the undecided id is sent without an id.
            captureAttribute.copy(id = null, elveLorId = deferredElveLorId.id)
        } else {
            captureAttribute.copy(elveLorId = deferredElveLorId.id)
        }

        // For an UNDECIDED attribute this key carries a null id, because deferredAttribute.id was
        // cleared above.
        val configurationId = CaptureAttributeItem(workspaceId, deferredAttribute.id)
        val updateCaptureAttributeAction = upserter.upsert(configurationId, deferredAttribute)

        // A Failure rethrows its carried error, or a new MxoException when it carries none, and a
        // Success with a null value also throws. Only a non-null saved value is emitted, paired
        // with the resolved ElveLor.
        when (updateCaptureAttributeAction) {
            is Result.Failure -> throw updateCaptureAttributeAction.value
                ?: MxoException(
                    cause = null,
                    systemCode = CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
                )
            is Result.Success -> updateCaptureAttributeAction.value
                ?: throw MxoException(
                    NullPointerException("Point Configuration"),
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
                )
        }.also { value ->
            emit(Pair(value, deferredElveLorId))
        }
    }.onStart {
        // Report the activity as started.
        dispatcher(ActivityAction.ActivityActionStarted("captureAttributeConfigurationUpsert"))
    }.onCompletion {
        // Report the activity as ended, whether it succeeded or not.
        dispatcher(ActivityAction.ActivityActionFailed("captureAttributeConfigurationUpsert"))
    }.catch {
        // This only sees exceptions from upstream, meaning the body, onStart and onCompletion. The
        // exception is rethrown, so the collector still fails after logging.
        val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.Default
        logger.log(it)
        throw it
    }.flowOn(dispatchers.io)
}

/**
 * Decides which ElveLor the configuration links to. The branches are checked in order, and the
 * first match wins.
 */
private suspend fun getElveLor(
    elveLorUpsert: Updater<ElveLor?, EvriZoRequest>,
    workspaceId: Id,
    captureAttributeConfiguration: app.capture.attribute.AttributeValues,
    elveLor: ElveLor?
): ElveLor {
    // If the configuration has no elveLorId and no ElveLor with an id was passed, including a null
    // elveLor, there is nothing to link to, so this is an error.
    val isNewElveLor = (captureAttributeConfiguration.elveLorId == null && elveLor?.id == null)
    // This case is checked before creation. Matching ids therefore return the given ElveLor
    // without any upsert, even when both equal ElveLor.NEW_ID.
    val isAmendedElveLor = elveLor != null && captureAttributeConfiguration.elveLorId == elveLor.id
    val isElveLorCreationRequired = elveLor?.id == ElveLor.NEW_ID

    val deferredElveLorId = when {
        isNewElveLor -> {
            throw MxoException(
                IllegalStateException(
                    "Config has no customer attribute implying 'create' but no customer attribute was selected."
                ),
                CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
            )
        }
        isAmendedElveLor -> {
            elveLor
        }
        // Example: the configuration has elveLorId X and the selected ElveLor has id NEW_ID. The
        // ids differ, so this branch creates a new ElveLor.
        isElveLorCreationRequired -> {
            val interactionId = EvriZoRequest(
                workspaceId = workspaceId
            )
            // The new ElveLor is sent with a null id and takes the configuration's name, so the
            // created customer attribute is named after the configuration.
            val createElveLorAction = elveLorUpsert.upsert(
                interactionId,
                elveLor.copy(
                    id = null,
                    name = captureAttributeConfiguration.name
                )
            )

            // The result is handled like the attribute upsert above, but a missing value maps to
            // ERROR_CREATING_CUSTOMER_ATTRIBUTE.
            when (createElveLorAction) {
                is Result.Failure -> throw createElveLorAction.value
                    ?: MxoException(
                        cause = null,
                        systemCode = ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE
                    )
                is Result.Success -> createElveLorAction.value
                    ?: throw MxoException(
                        cause = null,
                        systemCode = ElveLorError.ERROR_CREATING_CUSTOMER_ATTRIBUTE
                    )
            }
        }
        else -> {
            // Otherwise the selected customer attribute is an existing one.
            elveLor
                ?: throw MxoException(
                    NullPointerException("Selected Customer Attribute"),
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ATTRIBUTE
                )
        }
    }

    // A null elveLor with a non-null configuration elveLorId reaches the else branch and throws
    // instead of returning here.
    return deferredElveLorId
}
