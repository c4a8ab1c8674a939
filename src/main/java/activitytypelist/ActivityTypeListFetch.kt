/*
 * Builds a thunk that, given a service locator, a dispatcher and a state getter, returns a cold
 * flow that loads the current workspace's activity types. The inner flow reads the workspace id
 * from state, finds the design-time data source through the locator and emits the list from
 * retrieveAll. A missing id, a missing source or a failed result throws, either an MxoException or
 * the result's own error. The start and end of the fetch are dispatched as loading actions. The
 * wrapper moves upstream work onto the IO dispatcher and logs any error before rethrowing it.
 */
package activitytypelist

import app.activity.ActivityType
import app.activity.ActivityTypeDataSourceKey
import app.designtime.workspace.idSelector
import app.diagnostics.ActivityTypeError
import app.diagnostics.CoreErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeActivityTypeDataSource
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * Constructs [ThunkAction] that fetches the activity types of the current workspace.
 */
internal fun activityTypeListFetch(): ThunkAction<MapState> {

    // The flow is cold, so state is read and the data source queried only when it is collected,
    // and again on each collection.
    fun fetchActivityTypes(
        serviceLocator: ServiceLocator,
        dispatch: Dispatcher,
        getState: () -> MapState,
    ): Flow<List<ActivityType>> = flow {
        val state = getState()

        // Without a workspace id there is no key to query, so the flow fails before it touches the
        // data source.
        val workspaceId = idSelector(state) ?: throw MxoException(
            NullPointerException("Workspace Id"),
            ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES,
        )
        val designtimeActivityTypeDataSource = serviceLocator.designtimeActivityTypeDataSource

        // The missing service is logged first, tagged with Updater's simple name, and the throw
        // below then ends the flow.
        if (designtimeActivityTypeDataSource == null) {
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).log(
                CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                null,
                Updater::class.simpleName,
            )
        }

        val dataSource = designtimeActivityTypeDataSource ?: throw MxoException(
            NullPointerException("designtimeActivityTypeDataSource"),
            ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES,
        )

        // A failure without an exception of its own still ends the fetch with an error
        val activityTypes = when (
            val result = dataSource.retrieveAll(
                key = ActivityTypeDataSourceKey(workspaceId),
            )
        ) {
            is Result.Failure -> throw result.value ?: MxoException(
                null,
                ActivityTypeError.ERROR_RETRIEVING_ACTIVITY_TYPES,
            )
            is Result.Success -> result.value
        }

        // Emits at most one list; the fetch's end, whatever its outcome, is dispatched as
        // ActivityActionFailed (the end of its loading record), and a failure reaches the collector.
        emit(activityTypes)
    }.onStart {
        // This sits upstream of flowOn, so both this dispatch and the one on completion run on the
        // IO dispatcher.
        dispatch(ActivityAction.ActivityActionStarted("activityTypeListFetch"))
    }.onCompletion {
        dispatch(ActivityAction.ActivityActionFailed("activityTypeListFetch"))
    }

    // The logger and the dispatcher provider fall back to Logger2.NO_OP and
    // DispatcherProvider.DEFAULT when the locator returns nothing of the expected type.
    return ThunkAction { serviceLocator: ServiceLocator, dispatch: Dispatcher, getState: () -> MapState ->
        fetchActivityTypes(
            serviceLocator = serviceLocator,
            dispatch = dispatch,
            getState = getState,
        ).flowOn(
            context = (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
                ?: DispatcherProvider.DEFAULT).io,
        ).catch { cause ->
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.NO_OP).log(
                cause,
            )

            // Rethrowing after logging keeps the error visible to the collector instead of ending
            // the flow quietly.
            throw cause
        }
    }
}
