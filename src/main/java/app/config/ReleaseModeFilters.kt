/*
 * Derives boolean tracking switches from the configuration held in the store state, each memoized
 * over one shared config selector.
 */
package app.config

import app.selector.Selector
import app.store.MapState
import memoize.memoizeSingle

/**
 * Unmemoized base that all four selectors below read from.
 */
private val configSelector: Selector<MapState, AutomaticInteractionTrackingConfiguration?> =
    Selector {
        extractConfig(it)
    }

internal val interactionTrackingDisabledSelector: Selector<MapState, Boolean> =
    memoizeSingle(configSelector) {
        // A missing state or configuration yields false, so tracking is treated as not disabled.
        it?.isInteractionTrackingDisabled == true
    }

internal val outboundLinkTrackingDisabledSelector: Selector<MapState, Boolean> =
    memoizeSingle(configSelector) {
        it?.isOutboundLinkTrackingDisabled == true
    }

internal val webViewUrlTrackingDisabledSelector: Selector<MapState, Boolean> =
    memoizeSingle(configSelector) {
        it?.isWebViewUrlInteractionTrackingDisabled == true
    }

internal val customWebViewClientSelector: Selector<MapState, Boolean> =
    memoizeSingle(configSelector) {
        it?.hasCustomWebViewClient == true
    }

/**
 * A null state passes through as null instead of failing.
 */
private fun extractConfig(state: MapState?): AutomaticInteractionTrackingConfiguration? =
    state?.selectState()
