package app.designtime2

import app.interactions.config.configurationsSelector
import app.selector.Selector
import app.store.MapState
import memoize.memoizeSingle

/** Selectors of the design-time views shown over the app's screens. */
object DesignTimeSelectors {

    /** True once the interaction configurations that the highlights are drawn from have been loaded. */
    val designTimeVisible: Selector<MapState, Boolean> =
        memoizeSingle(configurationsSelector) { it != null }
}
