/*
 * Builds one memoized boolean selector over the store state. It is true only when the touchpoints
 * flag, the workspace flag and the enabled value are all false and the SDK mode is not RUNTIME.
 */
package app.designtime.interaction

import app.config.SdkMode
import app.config.runtimeMode
import app.designtime.touchpoints.flagSelector as touchpointsFlagSelector
import app.designtime.workspace.flagSelector as workspaceFlagSelector
import app.interactions.config.enabledSelector
import app.store.MapState
import memoize.memoizePair
import memoize.memoizeTriple
import app.selector.Selector

object EpicPredicates {
    private val baseFilter: Selector<MapState, Boolean> =
        memoizeTriple(
            touchpointsFlagSelector,
            workspaceFlagSelector,
            enabledSelector
        ){ isFlagged, isWorkspaceFlagged, isEnabled ->
            (!isFlagged && !isWorkspaceFlagged && !isEnabled)
        }

    /**
     * Example: if all three inputs are false and the mode is RUNTIME, the result is false; the
     * same inputs in any other mode give true.
     */
    val filter: Selector<MapState, Boolean> = memoizePair(baseFilter, runtimeMode) { isBaseFilter: Boolean, mode: SdkMode ->
        (isBaseFilter && mode != SdkMode.RUNTIME)
    }
}
