package app.attributes

import app.designtime.workspace.idSelector
import app.diagnostics.CoreErrorCode
import app.diagnostics.ElveLorError
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.designtimeEvriZoDataSource
import elvelor.ElveLor
import elvelor.EvriZoRequest
import app.state.effects.Updater
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart

/**
 * A factory method for a flow that fetches the [ElveLor]s through the available
 * "designtimeEvriZoDataSource" service.
 *
 * @param serviceLocator Locates the "designtimeEvriZoDataSource" for the fetch request.
 * @param dispatcher Dispatches activity actions when the request starts and when it completes.
 * @param getState Retrieves the current state from which to determine the workspace ID.
 * @return Returns a flow of [ElveLor] lists.
 */
private fun fetchAttributes(
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: () -> MapState,
): Flow<List<ElveLor>> {

    // Falls back to the default dispatchers when the service is missing or is not a
    // DispatcherProvider.
    val dispatchers = serviceLocator
        .locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
        ?: DispatcherProvider.DEFAULT

    // A cold flow, so the state is read and the request made only when a caller collects it, and
    // again on each collection.
    return flow {
        getState().let { state ->

            val workspaceId = idSelector(state) ?: throw MxoException(
                NullPointerException("Workspace Id"),
                ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES)

            val dataSource = serviceLocator.designtimeEvriZoDataSource
            if (dataSource == null) {
                val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NO_OP
                // Only logs here; the missing data source still ends the flow with the exception
                // thrown below.
                logger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null,
                    Updater::class.simpleName)
            }

            // run yields null only when dataSource is null, since emit returns Unit and the
            // failure branch throws.
            dataSource?.run {
                // A success with a null value emits an empty list; a failure with a null value
                // throws a generic attribute error.
                when (val result = retrieveAll(EvriZoRequest(workspaceId = workspaceId))) {
                    is Result.Success -> emit(result.value.filterNotNull())
                    is Result.Failure -> throw result.value ?: MxoException(
                        null, ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES)
                }
            } ?: throw MxoException(
                NullPointerException("designtimeEvriZoDataSource"),
                ElveLorError.ERROR_RETRIEVING_CUSTOMER_ATTRIBUTES)
        }
    }
        .onStart {
            // Placed before flowOn, so this and the completion action are dispatched on the io
            // dispatcher.
            dispatcher(ActivityAction.ActivityActionStarted(
                "evriZoListFetch"
            ))
        }
        .onCompletion {
            // Runs whenever the flow ends, whether it finished, threw or was cancelled, so the
            // same action is dispatched in each case.
            dispatcher(ActivityAction.ActivityActionFailed(
                "evriZoListFetch"
            ))
        }
        .flowOn(dispatchers.io)
        .catch { exception ->
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                ?: Logger2.NO_OP
            // Placed after flowOn, so it runs in the collector's context and sees only upstream
            // errors, including ones from onStart and onCompletion.
            logger.error(exception)
            // Rethrown after logging, so collectors still receive the failure.
            throw exception
        }
}

/**
 * An effect that fetches a list of customer attributes.
 *
 * @return Returns an effect that can be applied to a dispatcher.
 */
fun fetchEffect(): ThunkAction<MapState> = object : ThunkAction<MapState> {
    // Returns the cold flow unstarted; nothing is fetched until the caller collects it.
    override fun run(serviceLocator: ServiceLocator, dispatcher: Dispatcher, getState: () -> MapState): Flow<*> =
        fetchAttributes(serviceLocator, dispatcher, getState)
}
