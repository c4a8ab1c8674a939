/*
 * Listens for PopOverAction.NoopAction and, when the state is in design time mode and an element
 * item is selected, asks the current highlighter to redraw the highlight for that item. The work
 * runs on the main dispatcher through flowOn. Every matching action is then mapped to
 * EpicOutput.NoOp, so the epic emits no real action. A failing highlight update is logged under
 * its own device type code, and any other failure is logged as a general error.
 */
package app.highlighter.epic

import app.config.inDesignTimeMode
import app.diagnostics.DeviceType
import app.dispatchers.DispatcherProvider
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.popover.state.PopOverAction
import app.popover.state.PopOverSelectors.elementItem
import app.store.MapState
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

/**
 * Refreshes the element highlight when a selected element point is deleted.
 */
fun createEpic(epicDispatchers: DispatcherProvider): Epic<MapState> = Epic { svc, actions, getState ->
    runEpic(epicDispatchers, svc, actions, getState)
}

@Suppress("LongMethod")
private fun runEpic(
    epicDispatchers: DispatcherProvider,
    serviceLocator: ServiceLocator,
    actions: Flow<Any>,
    getState: () -> MapState
): Flow<EpicOutput.NoOp> = actions
    .filterIsInstance<PopOverAction.NoopAction>()
    .onEach {
        try {
            val state: MapState = getState()
            // Outside design time mode the action is ignored.
            if (!inDesignTimeMode(state)) {
                return@onEach
            }
            val item = elementItem(state) ?: return@onEach
            try {
                // When no highlighter is set, the safe call skips the update.
                HighlighterManager.instance.highlighter?.updateHighlight(item)
            } catch (ex: Throwable) {
                // If the locator gives back no Logger2, the code falls back to Logger2 itself.
                val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
                logger.log(DeviceType.ERROR_UPDATING_ELEMENT_HIGHLIGHT_ON_POINT_DELETE, ex)
            }
        } catch (ex: Throwable) {
            val logger = serviceLocator.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2
            logger.error(ex)
        }
    }
    .flowOn(epicDispatchers.main)
    .map { EpicOutput.NoOp }
