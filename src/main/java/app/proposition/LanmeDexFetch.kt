/*
 * Loads every proposition for the current workspace as a cold flow of one list and dispatches
 * activity actions keyed by FETCH_PROPOSITION_LIST when collection starts and completes. The
 * workspace id comes from state through idSelector, and the data source comes from the service
 * locator. If either is missing, an MxoException with ERROR_RETRIEVING_PROPOSITION is thrown. A
 * Success result is emitted and a Failure value is thrown, so errors reach the catch stage, which
 * logs and rethrows them.
 */
package app.proposition

import app.designtime.workspace.idSelector
import com.zalbetia.mxo.internal.services.designtimePropositions
import app.diagnostics.CoreErrorCode
import app.diagnostics.PropositionErrorCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Retriever
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import designtime.loading.ActivityAction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import proposition.Proposition
import propositions.PropositionsDataSourceKey

internal fun createEffect(): ThunkAction<MapState> = ThunkAction { serviceLocator, dispatcher, getState ->
    runFetch(serviceLocator, dispatcher, getState)
}

private fun runFetch(
    serviceLocator: ServiceLocator,
    dispatcher: Dispatcher,
    getState: () -> MapState
): Flow<List<Proposition>> {
    // Nothing here runs until the flow is collected, so getState is read at collection time.
    // flowOn comes after onStart and onCompletion, so those dispatches and this body run on the io
    // dispatcher. catch sits downstream and stays in the collector's context.
    return flow {
        val state = getState()

        // A null workspace id stops the fetch before any service lookup, wrapped as an
        // MxoException carrying a NullPointerException.
        val id = idSelector(state)
            ?: throw MxoException(
                NullPointerException("Workspace Id"),
                PropositionErrorCode.ERROR_RETRIEVING_PROPOSITION
            )

        val designtimePropositionDataSource =
            serviceLocator.designtimePropositions
                ?: run {
                    // Falling back to Logger2.NO_OP means a missing logger service cannot replace
                    // the MxoException thrown below.
                    val logger: Logger2 =
                        serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                            ?: Logger2.NO_OP
                    logger.log(
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        null,
                        Retriever::class.simpleName
                    )
                    throw MxoException(
                        NullPointerException("designtimePropositionDataSource"),
                        PropositionErrorCode.ERROR_RETRIEVING_PROPOSITION
                    )
                }

        val retrieval = designtimePropositionDataSource.retrieveAll(
            PropositionsDataSourceKey(
                workspaceId = id
            )
        )
        when (retrieval) {
            is Result.Success -> {
                val propositions = retrieval.value
                emit(propositions)
            }

            is Result.Failure -> {
                // Throwing here, rather than emitting, sends the failure through catch, where it
                // is logged before the collector sees it.
                throw retrieval.value
            }
        }
    }
        .onStart { dispatcher.dispatch(ActivityAction.ActivityActionStarted(FETCH_PROPOSITION_LIST)) }
        .onCompletion { dispatcher.dispatch(ActivityAction.ActivityActionFailed(FETCH_PROPOSITION_LIST)) }
        .flowOn(
            (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_COROUTINE_DISPATCHERS) as? DispatcherProvider
                ?: DispatcherProvider.DEFAULT).io
        )
        .catch {
            // The logger is looked up again rather than shared with the body, because catch runs
            // outside the flowOn context and after the body's scope.
            val logger: Logger2 =
                serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                    ?: Logger2.NO_OP
            logger.logError(it)
            // Rethrowing keeps the error visible to the collector, so logging does not swallow it.
            throw it
        }
}

/**
 * Shared key that ties the started and completion activity actions to this fetch.
 */
internal const val FETCH_PROPOSITION_LIST = "lanmeDexFetch"
