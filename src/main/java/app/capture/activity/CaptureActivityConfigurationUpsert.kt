/*
 * Saves a capture activity configuration through the design-time data source and returns the saved
 * item as a flow. The factory wraps the activity and its optional proposition, activity type and
 * ElveLor in a thunk whose run method delegates to upsert. upsert rebuilds the three references
 * from their name and id, and removes the id from an unsaved activity. When the flow is collected,
 * it finds the data source and the workspace id and writes the item. The flow dispatches an
 * activity action before the work starts and another when it ends, logs any error and rethrows it,
 * and runs upstream on the io dispatcher.
 */
package app.capture.activity

import app.activity.ActivityType
import app.diagnostics.CaptureErrorCode
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.AppState
import app.store.Dispatcher
import xb.GetState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import app.designtime.workspace.idSelector
import capture.activity.http.CaptureActivity
import captureactivity.CaptureActivityItem
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeCaptureActivityDataSource
import elvelor.ElveLor
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import proposition.Proposition

/**
 * Holds the arguments until the thunk is run, so building it has no effects.
 */
private class CaptureActivityConfigurationUpsert internal constructor(
    private val captureActivity: CaptureActivity,
    private val proposition: Proposition?,
    private val activityType: ActivityType?,
    private val elveLor: ElveLor?
) : ThunkAction<AppState> {
    override fun run(
        serviceLocator: ServiceLocator,
        dispatcher: Dispatcher,
        getState: GetState<AppState>
    ): Flow<*> =
        upsert(
            captureActivity,
            proposition,
            activityType,
            elveLor,
            serviceLocator,
            dispatcher,
            getState
        )
}

/**
 * The action class is private, so this is the only way to get the upsert thunk from outside the
 * file.
 */
internal fun createUpsertAction(
    captureActivity: CaptureActivity,
    proposition: Proposition?,
    activityType: ActivityType?,
    elveLor: ElveLor?
): ThunkAction<AppState> =
    CaptureActivityConfigurationUpsert(captureActivity, proposition, activityType, elveLor)

/**
 * The returned flow is cold: nothing is written until it is collected, and each collection runs
 * the flow body, and so the write, again.
 */
private fun upsert(
    activity: CaptureActivity,
    proposition: Proposition?,
    point: ActivityType?,
    channel: ElveLor?,
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: GetState<AppState>
): Flow<CaptureActivity> {
    // Only name and id are copied, so a null argument still yields a non-null object whose fields
    // are both null; the same holds for the next two.
    val updatedProposition = Proposition(
        name = proposition?.name,
        id = proposition?.id
    )

    val updatedPoint = ActivityType(
        point?.name,
        point?.id
    )

    val updatedChannel = ElveLor(
        id = channel?.id,
        name = channel?.name
    )

    // A not yet saved activity is sent without an id so that it gets created.
    val updatedCaptureActivity = when (activity.id) {
        CaptureActivity.EMPTY -> activity.copy(
            id = null,
            proposition = updatedProposition,
            activityType = updatedPoint,
            elveLor = updatedChannel
        )
        else -> activity.copy(
            proposition = updatedProposition,
            activityType = updatedPoint,
            elveLor = updatedChannel
        )
    }

    // The lookup and write sit inside the flow builder so that they run only on collection and on
    // the dispatcher chosen by flowOn below.
    val itemFlow: Flow<CaptureActivity> = flow {
        val dataSource = serviceLocator.designtimeCaptureActivityDataSource
        // A missing data source is logged here and then raised as an MxoException, which the catch
        // below logs a second time before rethrowing.
        if (dataSource == null) {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            logger.error(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
            throw MxoException(
                NullPointerException("designtimeCaptureActivityDataSource"),
                CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY
            )
        }
        // The state is read at collection time, so the workspace id is the one current then, not
        // when the thunk was built.
        val state = getState()
        val workspaceId = idSelector(state) ?: throw NullPointerException("workspace id")
        // For an unsaved activity the key carries a null id, because the EMPTY id was replaced
        // above.
        val key = CaptureActivityItem(workspaceId = workspaceId, id = updatedCaptureActivity.id)
        // A Failure rethrows its own error, or an MxoException if it carries none, and a Success
        // with a null value also throws, so at most one item is emitted.
        when (val result = dataSource.upsert(key, updatedCaptureActivity)) {
            is Result.Failure -> throw result.value
                ?: MxoException(null, CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY)
            is Result.Success -> {
                val item = result.value ?: throw MxoException(
                    NullPointerException("Point Configuration"),
                    CaptureErrorCode.ERROR_UPSERTING_CAPTURE_ACTIVITY
                )
                emit(item)
            }
        }
    }
    // onCompletion sits upstream of catch, so its action is dispatched on both normal and failed
    // ends, before the error reaches the logging step.
    return itemFlow
        .onStart { dispatcher.dispatch(ActivityAction.ActivityActionStarted("captureActivityConfigurationUpsert")) }
        .onCompletion { dispatcher.dispatch(ActivityAction.ActivityActionFailed("captureActivityConfigurationUpsert")) }
        .catch { cause ->
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            // Logging does not swallow the error; the rethrow passes it on to the collector.
            logger.logError(cause)
            throw cause
        }
        .flowOn(
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
                ?: DispatcherProvider).io
        )
}
