/*
 * Memoizes one gate from runtime readiness and design-time mode: it is true only when the runtime
 * is ready and design time is off.
 */
package app.interaction.exchange

import app.config.ConfigSelectors
import app.config.inDesignTimeMode
import app.selector.Selector
import app.store.MapState
import memoize.memoizePair

internal object InteractionGates {
    val sendGate: Selector<MapState, Boolean> = memoizePair(
        ConfigSelectors.runtimeReady,
        inDesignTimeMode
    ) { runtimeReady, inDesignTimeMode ->
        runtimeReady && !inDesignTimeMode
    }
}
