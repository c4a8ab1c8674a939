/*
 * Turns each successful login action, whether manual or automatic, into one workspace action:
 * either a fetch success or an ERROR_FETCHING_WORKSPACE failure effect. It reads the runtime flag
 * and credentials from state, looks up the workspace retriever in the service locator, and
 * retrieves with a key built from the credentials. If anything throws, the stream emits one
 * failure effect and then completes. The whole flow runs on the io dispatcher.
 */
package app.designtime.workspace

import app.auth.AuthAction
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import app.config.ConfigSelectors
import app.diagnostics.CoreErrorCode
import app.diagnostics.TouchpointErrorCode
import app.dispatchers.DispatcherProvider
import app.state.effects.Retriever
import app.epic.Epic
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import app.logging.Logger
import app.store.MapState
import app.util.Result

/**
 * Fetches the [Workspace] matching the SDK Key for the Design Time.
 */
fun createEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    actions
        .filter { value ->
            when (value) {
                // Only a successful login starts the fetch
                is AuthAction.PerformLoginSuccess,
                is AuthAction.AutoLoginSuccess,
                -> true
                else -> false
            }
        }
        .map {
            // State is read fresh for each login action, so every fetch sees the credentials
            // current at that moment.
            val state = getState()
            // Despite its name, this flag is true when the runtime is not ready, and the when
            // below turns that into a failure.
            val isRuntimeReady = ConfigSelectors.runtimeReady(state).not()
            val credentials = ConfigSelectors.credentials(state)

            // The cast is checked with as?, so a service of another type counts as missing and
            // gives null.
            @Suppress("UNCHECKED_CAST")
            val retriever = serviceLocator?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_WORKSPACES)
                as? Retriever<Workspace, WorkspaceKey>

            // A missing retriever is only logged here, falling back to Logger.NO_OP. It still
            // reaches the failure branch below.
            if (retriever == null) {
                (serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger ?: Logger.NO_OP)
                    .log(
                        CoreErrorCode.ERROR_SERVICE_NOT_FOUND,
                        null,
                        Retriever::class.simpleName,
                    )
            }

            // The checks run in order and the first match wins; for example, credentials with an
            // empty value give a failure with a null cause, and the retriever is never called.
            val action =
                when {
                    // Runtime not ready
                    isRuntimeReady ||

                        // Missing Key
                        credentials == null ||
                        credentials.value.isEmpty() ||

                        // Missing dependency
                        retriever == null
                    -> TouchpointErrorCode.ERROR_FETCHING_WORKSPACE.createFailureEffect(null)

                    else -> {
                        // The failure value from the retriever becomes the cause of the failure
                        // effect.
                        when (val workspaceResult = retriever.retrieve(WorkspaceKey(credentials))) {
                            is Result.Failure -> {
                                TouchpointErrorCode.ERROR_FETCHING_WORKSPACE.createFailureEffect(
                                    workspaceResult.value,
                                )
                            }
                            is Result.Success -> {
                                // A success that carries a null workspace is also turned into a
                                // failure with no cause.
                                workspaceResult.value?.let {
                                    WorkspaceAction.FetchWorkspaceSuccess(it)
                                } ?: TouchpointErrorCode.ERROR_FETCHING_WORKSPACE.createFailureEffect(null)
                            }
                        }
                    }
                }
            action
        }
        .catch { cause: Throwable ->
            val logger = serviceLocator?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger
                ?: Logger.NO_OP

            logger.logThrowable(cause)

            // Here the thrown cause goes into the failure effect, unlike the precondition failures
            // above, which pass null.
            val action = TouchpointErrorCode.ERROR_FETCHING_WORKSPACE.createFailureEffect(cause)
            emit(action)
        }
        .flowOn(context = epicDispatchers.io)
}
