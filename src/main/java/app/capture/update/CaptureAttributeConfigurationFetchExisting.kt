/*
 * Builds a thunk whose flow loads the capture attribute configuration with the given id in the
 * current workspace, then loads the linked record named by its elveLorId and emits both as a Pair.
 * The first stage reads the workspace id from state and the capture data source from the service
 * locator, and the transform stage repeats that lookup with the second data source. Activity start
 * and end actions are dispatched around collection, and errors are logged and rethrown. Everything
 * before the flowOn runs on the io dispatcher.
 */
package app.capture.update

import app.capture.attribute.CaptureAttributeItem
import app.designtime.workspace.idSelector
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.diagnostics.ElveLorError
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Updater
import app.state.effects.Id
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeCaptureAttributeDataSource
import com.zalbetia.mxo.internal.services.designtimeEvriZoDataSource
import elvelor.EvriZoRequest
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.transform

/**
 * Nothing runs until the returned flow is collected, and each collection repeats both lookups and
 * both retrievals.
 */
fun fetchExisting(id: Id): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatch, getState ->
    flow {
        val workspaceId = idSelector(getState())

        val dataSource = serviceLocator.designtimeCaptureAttributeDataSource
        // A missing data source is logged before the null check below throws, so the log entry
        // comes before the exception.
        if (dataSource == null) {
            val logger = (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.FALLBACK
            logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
        }

        // The elvis with throw acts as the null check, so afterwards workspaceId and dataSource
        // are smart-cast to non-null.
        workspaceId
            ?: throw MxoException(NullPointerException("Workspace Id"), CaptureErrorCode.ERROR_NULL_CAPTURE_ATTRIBUTE_CONFIGURATION_OBJECT, "Workspace Id")

        dataSource
            ?: throw MxoException(NullPointerException("Capture Attribute DataSource"), CaptureErrorCode.ERROR_NULL_CAPTURE_ATTRIBUTE_CONFIGURATION_OBJECT, "Capture Attribute DataSource")

        // A Failure rethrows its own throwable when it has one. A Success holding null is reported
        // as not found and carries the requested id.
        when (val result = dataSource.retrieve(CaptureAttributeItem(workspaceId, id))) {
            is Result.Failure -> throw result.value ?: MxoException(null, CaptureErrorCode.ERROR_FETCHING_CAPTURE_ATTRIBUTE)
            is Result.Success -> emit(
                result.value ?: throw MxoException(
                    NullPointerException("Capture Point Configuration"),
                    CaptureErrorCode.EXISTING_CAPTURE_NOT_FOUND,
                    id
                )
            )
        }
    }
        .transform { values ->
            val elveLorId = values.elveLorId
                ?: throw MxoException(NullPointerException("Customer Attribute Id"), ElveLorError.ERROR_NULL_CUSTOMER_ATTRIBUTE_CONFIGURATION_OBJECT, "Customer Attribute Id")
            // This is read from state again rather than reused, so this stage uses the workspace
            // id that is current when the first value arrives.
            val workspaceId = idSelector(getState())
                ?: throw MxoException(NullPointerException("Workspace Id"), ElveLorError.ERROR_NULL_CUSTOMER_ATTRIBUTE_CONFIGURATION_OBJECT, "Workspace Id")

            val dataSource = serviceLocator.designtimeEvriZoDataSource
            if (dataSource == null) {
                val logger = (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.FALLBACK
                logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
            }

            dataSource
                ?: throw MxoException(NullPointerException("Customer Attribute DataSource"), ElveLorError.ERROR_NULL_CUSTOMER_ATTRIBUTE_CONFIGURATION_OBJECT, "Customer Attribute DataSource")


            // Unlike the first stage, any Failure here is wrapped in a new MxoException with the
            // original value as its cause.
            when (val result = dataSource.retrieve((EvriZoRequest(workspaceId, elveLorId)))) {
                is Result.Failure -> throw MxoException(result.value, ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTE)
                is Result.Success -> emit(Pair(values, result.value))
            }
        }
        .onStart {
            dispatch(ActivityAction.ActivityActionStarted("captureAttributeConfigurationFetchExisting"))
        }
        .onCompletion {
            dispatch(ActivityAction.ActivityActionFailed("captureAttributeConfigurationFetchExisting"))
        }
        .catch { throwable ->
            ((serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2.FALLBACK).error(throwable)
            // catch only sees exceptions from the operators above it. Rethrowing passes the
            // failure on to whoever collects the flow, after it has been logged.
            throw throwable
        }
        .flowOn(((serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider) ?: DispatcherProvider.DEFAULT).io)
}
