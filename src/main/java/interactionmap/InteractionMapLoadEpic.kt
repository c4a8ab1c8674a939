/*
 * Decides, on each activity resume, releases-load success or SDK mode change, whether to read the
 * interaction map from the local data source. It turns that read into a LoadSucceeded or
 * LoadFailed action, or into NoOp when no load is needed. State is read through getState at the
 * moment each action is handled, and selectors on that snapshot gate the load. mapLatest cancels a
 * read still in progress when a newer qualifying action arrives, so only the latest one produces
 * output. The work runs on the io dispatcher.
 */
package interactionmap

import activitylifecycle.ActivityLifecycleUpdate
import activitylifecycle.flagSelector
import app.config.ReleasesLoadResult
import app.config.SdkMode
import app.config.SdkModeAction
import app.diagnostics.CoreErrorCode
import app.diagnostics.InteractionMapLogCode
import app.dispatchers.DispatcherProvider
import app.logging2.Logger2
import app.state.effects.Updater
import app.store.MapState
import app.util.MxoException
import app.util.Result
import com.zalbetia.mxo.internal.services.interactionMapLocalDataSource
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyInteractionMap
import app.epic.Epic
import app.epic.EpicOutput
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapLatest

@OptIn(
    ExperimentalCoroutinesApi::class,
)
/**
 * Wraps loadEpicFlow as an Epic, so the store supplies the service locator, action stream and
 * state getter while the dispatcher provider is captured when the epic is built.
 */
internal fun interactionMapLoadEpic(
    epicDispatchers: DispatcherProvider,
): Epic<MapState> = Epic { serviceLocator, actions, getState ->
    loadEpicFlow(
        epicDispatchers = epicDispatchers,
        serviceLocator = serviceLocator,
        actions = actions,
        getState = getState,
    )
}

private fun loadEpicFlow(
    epicDispatchers: DispatcherProvider, serviceLocator: ServiceLocator, actions: Flow<Any>, getState: () -> MapState,
): Flow<Any> {
    // Falls back to Logger2.DEFAULT when the locator has nothing under this key or holds something
    // that is not a Logger2; both the result logging and the catch block use this logger.
    val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
    return actions
        .filter { action: Any -> // Only activity resumes, loaded releases and SDK mode changes can trigger a load
            return@filter action is ActivityLifecycleUpdate.ActivityLifecycleResumed || action is ReleasesLoadResult.ReleasesLoadSuccess || action is SdkModeAction.SdkModeChange
        }
        .mapLatest { action ->
            val state = getState()
            val interactionMapActive = interactionMapActive(state)
            val runnable = runnable(state)
            val flagSet = flagSelector(state)
            val loadNeeded: Boolean = if (action is ActivityLifecycleUpdate.ActivityLifecycleResumed) { // Resumed while the interaction map is not active yet
                !interactionMapActive || flagSet
            } else if (action is SdkModeAction.SdkModeChange) { // Switched to runtime mode while the interaction map is not active yet
                // Kotlin parses this as (RUNTIME and not active) or flagSet: RUNTIME with an
                // inactive map gives true, RUNTIME with an active map and no flag gives false, and
                // any mode gives true when the flag is set.
                action.sdkMode == SdkMode.RUNTIME && !interactionMapActive || flagSet
            } else if (action is ReleasesLoadResult.ReleasesLoadSuccess) { // Releases were loaded
                true
            } else {
                flagSet
            }

            // Even a needed load is skipped when runnable is false, which yields NoOp.
            if (loadNeeded && runnable) {
                val updater = serviceLocator.interactionMapLocalDataSource

                // A missing data source is only logged here and not thrown; the null carries into
                // interactionResult and becomes LoadFailed below.
                updater ?: run {
                    val errorLogger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
                    errorLogger.log(CoreErrorCode.ERROR_SERVICE_NOT_FOUND, null, Updater::class.simpleName)
                }

                val interactionResult: Result<InteractionMap?, MxoException>? = updater?.let {
                    // The key passed to retrieve comes from the same state snapshot that decided
                    // the load.
                    val datasourceKey = interactionMapReadable(state)
                    updater.retrieve(datasourceKey)
                }

                when (interactionResult) {
                    is Result.Success -> {
                        logger.log(
                            record = InteractionMapLogCode.LOAD_INTERACTIONS_SUCCESS,
                            messageParams = arrayOf(interactionResult.value),
                        )
                        InteractionMapState2.LoadSucceeded(interactionResult.value)
                    }

                    is Result.Failure -> {
                        // The failure value is handled as nullable; when it is null the log gets a
                        // null record and an empty parameter array, and LoadFailed carries two
                        // nulls.
                        val exception = interactionResult.value
                        logger.log(
                            record = exception?.systemCode, throwable = exception?.cause, messageParams = exception?.messageParams.orEmpty().toTypedArray()
                        )
                        InteractionMapState2.LoadFailed(exception?.systemCode, exception?.cause)
                    }

                    // Reached when no data source was located, the case already logged above.
                    null -> {
                        InteractionMapState2.LoadFailed(
                            InteractionMapLogCode.LOAD_INTERACTIONS_FAILURE,
                            NullPointerException("InteractionMapDatasource"),
                        )
                    }
                }

            } else {
                EpicOutput.NoOp
            }
        }
        .catch {
            logger.logThrowable(it)
            emit(
                InteractionMapState2.LoadFailed(InteractionMapLogCode.LOAD_INTERACTIONS_FAILURE, it)
            )
        }
        .flowOn(epicDispatchers.io)
}
