/*
 * Turns each CreateRequest action on the incoming flow into a touchpoint lookup result. For every
 * request it locates the touchpoints updater, reads the workspace id, readiness, host and
 * normalized URI from the current state, builds a mobile datasource key and maps the updater's
 * Result to a success or failure action. Missing inputs and lookup failures become a
 * GetTouchpointFailure with ERROR_CREATING_TOUCHPOINT or the failure's own code. All of this runs
 * on the io dispatcher.
 */
package app.designtime.touchpoints

import app.config.Touchpoint
import app.config.host as hostSelector
import app.config.normalizedUri as normalizedUriSelector
import app.config.runtimeReady as runtimeReadySelector
import app.designtime.touchpoints.TouchpointChannel.MOBILE
import app.designtime.touchpoints.TouchpointResult.GetTouchpointFailure
import app.designtime.touchpoints.TouchpointResult.GetTouchpointSuccess
import app.designtime.workspace.idSelector as workspaceIdSelector
import app.diagnostics.CoreErrorCode.ERROR_SERVICE_NOT_FOUND
import app.diagnostics.TouchpointErrorCode.ERROR_CREATING_TOUCHPOINT
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.logging2.Logger2
import app.store.MapState
import app.state.effects.Updater
import app.util.InlineText
import app.util.Result
import app.util.MxoException
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime.DESIGNTIME_TOUCHPOINTS
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * A design-time [Epic] implementation that responds to [TouchpointResult.CreateRequest] actions by
 * retrieving the touchpoint of the current workspace from the [Updater] and emitting either a
 * [GetTouchpointSuccess] or a [GetTouchpointFailure].
 */
internal fun designTimeGetTouchpointEpic(epicDispatchers: DispatcherProvider): Epic<MapState> =
    Epic { serviceLocator, actions, getState ->
        actions
            .filterIsInstance<TouchpointResult.CreateRequest>()
            .map {
                // The safe cast gives null when the service is absent or is not an Updater; the
                // type arguments cannot be checked at runtime because of erasure.
                val retriever = serviceLocator.locate(DESIGNTIME_TOUCHPOINTS) as? Updater<Touchpoint?, TouchpointDatasourceKey>
                // Without the updater, the code logs at debug level with the Updater class name
                // and fails before reading any state.
                if (retriever == null) {
                    ((serviceLocator.locate(COMMON_LOGGER) as? Logger2) ?: Logger2.DEFAULT_LOGGER)
                        .d(ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                    return@map GetTouchpointFailure(ERROR_CREATING_TOUCHPOINT)
                }

                val state = getState()
                // A state without a workspace id fails at once, before the other selectors run.
                val id = workspaceIdSelector(state) ?: return@map GetTouchpointFailure(ERROR_CREATING_TOUCHPOINT)
                val isReady: Boolean = runtimeReadySelector(state)
                val host: String = hostSelector(state)
                val uri = normalizedUriSelector(state)
                // Any single gap fails the request; for example, a ready runtime with a URI but
                // host "" still yields a failure.
                if (!isReady || uri == null || host.isEmpty()) {
                    return@map GetTouchpointFailure(ERROR_CREATING_TOUCHPOINT)
                }

                // The host becomes the key's name, the channel is fixed to MOBILE, and the
                // touchpoint id is left null so the lookup is by workspace and URI.
                val datasourceKey = TouchpointDatasourceKey(InlineText(host), MOBILE, uri, id, null)
                val result: Result<Touchpoint?, MxoException?> = retriever.retrieve(datasourceKey)

                // A success whose value is null still becomes GetTouchpointSuccess, with a null
                // id.
                when (result) {
                    is Result.Success -> GetTouchpointSuccess(result.value?.id)
                    is Result.Failure -> {
                        // A failure with no exception falls back to ERROR_CREATING_TOUCHPOINT, and
                        // that null exception is passed on as the throwable.
                        val code = result.value?.systemCode ?: ERROR_CREATING_TOUCHPOINT
                        GetTouchpointFailure(code, result.value)
                    }
                }
            }
            .catch { t ->
                ((serviceLocator.locate(COMMON_LOGGER) as? Logger2) ?: Logger2.DEFAULT_LOGGER).e(t)
                // catch does not resume upstream, so after this single failure is emitted the flow
                // completes.
                emit(GetTouchpointFailure(ERROR_CREATING_TOUCHPOINT, t))
            }
            .flowOn(epicDispatchers.io)
    }
