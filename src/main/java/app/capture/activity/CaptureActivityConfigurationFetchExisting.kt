/*
 * Builds a thunk whose flow, once collected, reads the workspace id from the current state and
 * asks the design-time capture activity data source for the activity with the given id, emitting
 * it once. A missing workspace id, a missing data source, a null success value or a failed result
 * each become an MxoException. Started and failed ActivityAction dispatches bracket the flow.
 * Errors are logged and rethrown. flowOn moves the block, both dispatches and the catch onto the
 * io dispatcher, falling back to the DispatcherProvider companion.
 */
package app.capture.activity

import app.designtime.workspace.idSelector
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Updater
import app.state.effects.Id
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import capture.activity.http.CaptureActivity
import captureactivity.CaptureActivityItem
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeCaptureActivityDataSource
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

fun captureActivityConfigurationFetchExisting(id: Id): ThunkAction<MapState> {
    return ThunkAction { serviceLocator, dispatcher, getState ->
        flow<CaptureActivity> {
            // The workspace id is read when the flow is collected, not when the thunk is built.
            val workspaceId = idSelector(getState())
            val designTimeCaptureActivityRepository =
                serviceLocator.designtimeCaptureActivityDataSource
            // A missing data source is logged here and turned into an exception below. The logger
            // falls back to the Logger2 companion when the locator returns no Logger2.
            if (designTimeCaptureActivityRepository == null) {
                (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).log(
                    CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                    null,
                    Updater::class.simpleName
                )
            }

            val requestCaptureActivtyId = id
            // The workspace check comes first, so if both values are null the workspace exception
            // is thrown, even though the missing data source was already logged.
            if (workspaceId == null) {
                throw MxoException(
                    NullPointerException("Workspace Id"),
                    CaptureErrorCode.ERROR_NULL_CAPTURE_ACTIVITY_CONFIGURATION_OBJECT,
                    "Workspace Id"
                )
            } else if (designTimeCaptureActivityRepository == null) {
                throw MxoException(
                    NullPointerException("Capture Activity DataSource"),
                    CaptureErrorCode.ERROR_NULL_CAPTURE_ACTIVITY_CONFIGURATION_OBJECT,
                    "Capture Activity DataSource"
                )
            } else {
                val captureActivityRequest =
                    CaptureActivityItem(workspaceId, requestCaptureActivtyId)

                // Call CAPTURE_ACTIVITY_DATA_SOURCE with workspaceId and ActivityId
                when (val result =
                    designTimeCaptureActivityRepository.retrieve(captureActivityRequest)) {
                    is Result.Success -> {
                        // A success that carries a null value is still treated as an error, and is
                        // reported with the requested id.
                        val captureActivity = result.value
                            ?: throw MxoException(
                                NullPointerException("Capture Point Configuration"),
                                CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY,
                                requestCaptureActivtyId
                            )
                        emit(captureActivity)
                    }
                    is Result.Failure -> {
                        // The failure's value becomes the cause of the thrown MxoException.
                        throw MxoException(
                            result.value,
                            CaptureErrorCode.ERROR_FETCHING_CAPTURE_ACTIVITY,
                        )
                    }
                }
            }

        }.onStart {
            // Runs before the flow block, so the started action is dispatched before the fetch.
            dispatcher.dispatch(
                ActivityAction.ActivityActionStarted("captureActivityConfigurationFetchExisting")
            )
        }.onCompletion {
            // onCompletion runs whether the upstream ends normally or with an exception. Because
            // it sits before catch, it sees the exception first.
            dispatcher.dispatch(
                ActivityAction.ActivityActionFailed("captureActivityConfigurationFetchExisting")
            )
        }.catch { e ->
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2).log(e)
            // Rethrowing after logging means the collector still receives the error; this catch
            // only logs it.
            throw e
        }.flowOn(
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
                ?: DispatcherProvider).io
        )
    }
}
