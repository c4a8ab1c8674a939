/*
 * Turns UpdateOnScreenInteractions actions into either a refreshed selected-element action or a
 * no-op, based on the current app state. Each incoming value yields one emitted output. In
 * design-time mode it looks the stored element address up in the legacy element tree. Any failure
 * is logged and becomes EpicOutput.NoOp.
 */
package popover.epic

import app.config.SdkModeSelectors
import app.epic.EpicOutput
import app.interactions.config.InteractionConfigurationAction
import app.logging2.Logger2
import app.popover.state.PopOverAction
import app.popover.state.PopOverSelectors
import app.store.AppState
import xb.GetState
import com.zalbetia.mxo.internal.legacy.LegacyElementTree
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import kotlinx.coroutines.flow.FlowCollector

internal class MappedCollector(
    private val collector: FlowCollector<Any>,
    private val getState: GetState<AppState>
) : FlowCollector<Any> {

    override suspend fun emit(value: Any) {
        // The input must already be filtered, because any other type makes this cast throw outside
        // both try blocks.
        value as InteractionConfigurationAction.UpdateOnScreenInteractions

        collector.emit(
            try {
                val state = getState()

                if (SdkModeSelectors.inDesignTimeMode(state)) {
                    val selectedElement = PopOverSelectors.elementItem(state)
                    // A missing name becomes an empty string, which the isNotEmpty check below
                    // rejects.
                    val selectedElementAddress = PopOverSelectors.elementName(state) ?: ""

                    val popOverVisible = PopOverSelectors.popOverVisible(state)
                    // The lookup runs only after the update has finished, when no element object
                    // is held but an address is known, and while the popover is shown. For
                    // example, a hidden popover yields NoOp.
                    if (!value.updatingOnScreenInteractions &&
                        selectedElement == null &&
                        selectedElementAddress.isNotEmpty() &&
                        popOverVisible
                    ) {
                        // This inner catch keeps a failing tree lookup from reaching the outer
                        // handler, so it logs the error and yields NoOp on its own.
                        try {
                            val legacyElementTree = LegacyElementTree.elementTree()
                            val currentSelectedElement = legacyElementTree.findElement(selectedElementAddress)

                            if (currentSelectedElement != null) {
                                PopOverAction.UpdateSelectedElement(currentSelectedElement)
                            } else {
                                EpicOutput.NoOp
                            }
                        } catch (t: Throwable) {
                            // The logger falls back to Logger2 itself when there is no locator
                            // instance or the located service is not a Logger2.
                            val logger = (ServiceLocator.instance
                                ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2
                            logger.logError(t)
                            EpicOutput.NoOp
                        }
                    } else {
                        EpicOutput.NoOp
                    }
                } else {
                    EpicOutput.NoOp
                }
            } catch (t: Throwable) {
                // This handler covers failures in getState and the selectors.
                val logger = (ServiceLocator.instance
                    ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2) ?: Logger2
                logger.logError(t)
                EpicOutput.NoOp
            }
        )
    }
}
