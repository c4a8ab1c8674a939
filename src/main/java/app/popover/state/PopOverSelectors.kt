/*
 * Read-only views of the pop over state for the UI. Each selector starts from the state stored in
 * MapState. Missing values read as null or false. ShouldShowInDesign combines the SDK mode with
 * two of these selectors.
 */
package app.popover.state

import androidx.annotation.VisibleForTesting
import app.config.SdkModeSelectors
import app.config.SdkMode
import app.elementtree.ViewElement
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.popover.state.PopOverState
import mapping.mapSelectorOrNull
import memoize.composeSingle
import memoize.composeTriple
import popover.epic.TabType
import app.selector.Selector

internal object PopOverSelectors {
    // Returns the pop over state.
    private val popOverState: Selector<MapState, PopOverState?> = Selector { state ->
        state?.getPopOverState()
    }

    /**
     * A missing state reads as closed.
     */
    @VisibleForTesting
    internal val popOverVisible: Selector<MapState, Boolean> =
        popOverState composeSingle { it?.isOpen ?: false }

    @JvmStatic val elementItem: Selector<MapState, ViewElement?> =
        popOverState mapSelectorOrNull { it?.selectedElementItem }

    val elementName: Selector<MapState, String?> =
        popOverState mapSelectorOrNull { it?.selectedElementItemPath }

    @JvmStatic val selectedTab: Selector<MapState, TabType?> =
        popOverState mapSelectorOrNull { it?.selectedTab }

    /**
     * True only in DESIGN_TIME_ON mode, with an element selected and the overlay open; for
     * example, RUNTIME gives false even when the overlay is open.
     */
    @VisibleForTesting
    @JvmStatic val shouldShowInDesign: Selector<MapState, Boolean> = composeTriple(
        inputSelector1 = SdkModeSelectors.runtimeMode,
        inputSelector2 = elementItem,
        inputSelector3 = popOverVisible,
    ) { mode: SdkMode, elementItem: ViewElement?, isOpen: Boolean ->
        mode == SdkMode.DESIGN_TIME_ON &&
            elementItem != null &&
            isOpen
    }

    /**
     * Reads the element's isEnabled flag, and gives false when no element is selected.
     */
    @JvmStatic val hasElementItem: Selector<MapState, Boolean> =
        elementItem composeSingle { it?.isEnabled ?: false }
}
