/*
 * Builds an epic that re-highlights the pop-over's selected element on each
 * PopOverAction.IdleAction, but only while the SDK is in design-time mode. The highlight call goes
 * through HighlighterManager's shared controller, and this work runs on the main dispatcher set by
 * flowOn. Every action maps to EpicOutput.NoOp, so the epic acts only through side effects.
 * Failures are logged and swallowed, so one bad action does not end the stream.
 */
package app.highlighter.epic

import app.config.SdkModeSelectors
import app.dispatchers.DispatcherProvider
import app.diagnostics.DeviceType
import app.epic.Epic
import app.epic.EpicOutput
import app.logging2.Logger2
import app.popover.state.PopOverAction
import app.popover.state.PopOverSelectors
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

    fun selectedElementGroupPointDeletedEpic(
        epicDispatchers: DispatcherProvider,
    ): Epic<MapState> = Epic { _, actions, getState ->
        actions
            .filterIsInstance<PopOverAction.IdleAction>()
            .onEach {
                // The outer catch covers reading state and running selectors and reports through
                // error(), while highlight failures are caught below with their own diagnostic
                // code.
                try {
                    val state = getState()
                    if (SdkModeSelectors.inDesignTimeMode(state)) {
                        val selectedElement = PopOverSelectors.elementItem(state)
                        // A null element means nothing is selected, so there is nothing to
                        // re-highlight.
                        if (selectedElement != null) {
                            // This inner catch keeps a highlight failure from reaching the outer
                            // handler, and logs it under a code specific to this epic.
                            try {
                                // The located manager is not used; the highlighter is taken from HighlighterManager.
                                ServiceLocator.getInstance()
                                    ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_HIGHLIGHTER_MANAGER, false) as? DesignTimeUiLifecycle
                                // This does nothing when no controller exists, which is the case
                                // before attachActivity or after destroy.
                                HighlighterManager.highlighter?.highlightElement(
                                    selectedElement
                                )
                            } catch (t: Throwable) {
                                (ServiceLocator.getInstance()
                                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                                    ?: Logger2.Companion.fallback)
                                    .d(
                                        DeviceType.ERROR_UPDATING_ELEMENT_HIGHLIGHT_ON_GROUP_POINT_DELETE,
                                        t
                                    )
                            }
                        }
                    }
                } catch (t: Throwable) {
                    (ServiceLocator.getInstance()
                        ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
                        ?: Logger2.Companion.fallback)
                        .error(t)
                }
            }
            .flowOn(epicDispatchers.main)
            .map { EpicOutput.NoOp }
    }
