/*
 * Decides, for each relevant action, whether to request a fetch of all interaction configurations.
 * Only mode changes, on-screen-interaction updates, preview panel shows and idle actions pass the
 * first filter. Each one is then checked against the state that getState returns at that moment. A
 * fetch is emitted only when EpicPredicates.filter holds, the internet selector is true and the
 * action counts as a trigger, with the workspace id and touchpoint taken from state selectors. Any
 * exception upstream is logged and ends the flow.
 */
package app.designtime.interaction

import app.config.SdkModeAction.SdkModeChange
import app.config.Touchpoint
import app.config.designTimeOn
import app.designtime.touchpoints.messageSelector
import app.designtime.workspace.Workspace
import app.designtime.workspace.idStringSelector
import app.dispatchers.DispatcherProvider
import app.interactions.config.InteractionConfigurationAction.FetchAllInteractionConfigurations
import app.interactions.config.InteractionConfigurationAction.Idle
import app.interactions.config.InteractionConfigurationAction.UpdateOnScreenInteractions
import app.logging2.Logger2
import app.preview.PreviewPanelVisibilityAction
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import app.epic.Epic
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import network.state.hasInternetSelector

object LoadConfigurationFilterEpic {
    fun createEpic(
        epicDispatchers: DispatcherProvider,
    ): Epic<MapState> = Epic { serviceLocator, actions, getState ->
        executeEpic(
            epicDispatchers = epicDispatchers,
            serviceLocator = serviceLocator,
            actions = actions,
            getState = getState
        )
    }

    private fun executeEpic(
        epicDispatchers: DispatcherProvider,
        serviceLocator: ServiceLocator,
        actions: Flow<Any>,
        getState: () -> MapState,
    ): Flow<Any> = actions
        .filter { action ->
            action is SdkModeChange ||
            action is UpdateOnScreenInteractions ||
            action is PreviewPanelVisibilityAction.Show ||
            action is Idle
        }
        .mapNotNull { action ->
            val mapState = getState()
            val isDesigntimeOn = designTimeOn(mapState)
            val hasInternet = hasInternetSelector(mapState)
            // An update counts only once it reports that it is no longer updating and design time
            // is on, so an update still in progress is ignored.
            val isUpdateOnScreenInteractions = (action is UpdateOnScreenInteractions) && !action.updatingOnScreenInteractions && isDesigntimeOn
            val isPreviewPanelVisibility = (action is PreviewPanelVisibilityAction.Show)
            // A mode change counts only while design time is on, but preview shows and idle
            // actions count whatever the design-time state is.
            val isSdkModeChange = (action is SdkModeChange) && isDesigntimeOn
            // Despite its name, this value is true only when all three flags are false and the
            // mode is not RUNTIME.
            val isRuntimeMode = EpicPredicates.filter(mapState)
            val isIdle = (action is Idle)

            val shouldLoadConfiguration =
                isUpdateOnScreenInteractions ||
                isPreviewPanelVisibility ||
                isSdkModeChange ||
                isIdle
            when {
                isRuntimeMode && hasInternet && shouldLoadConfiguration -> {
                    // If either selector yields null or a non-String, no fetch is emitted for this
                    // action, and the flow keeps handling later actions.
                    val touchpoint = messageSelector(mapState) as? String ?: return@mapNotNull null
                    val workspaceId = idStringSelector(mapState) as? String ?: return@mapNotNull null

                    FetchAllInteractionConfigurations(
                        workspaceId = Workspace.fromString(workspaceId),
                        touchPointId = Touchpoint.toId(touchpoint)
                    )
                }
                else -> null
            }
        }
        .catch { throwable ->
            val logger = serviceLocator?.let { locator ->
                (locator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER)
                        as? Logger2) ?: Logger2.DEFAULT
            } ?: Logger2.DEFAULT

            // The catch sits after mapNotNull, so it logs a throw from any selector or factory
            // call. It falls back to the default logger when the locator yields no Logger2, and
            // the flow then completes without emitting.
            logger.logError(throwable)
        }
        .flowOn(epicDispatchers.default)
}
