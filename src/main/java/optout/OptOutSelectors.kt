package optout

import app.selector.Selector
import app.selector.createSelector
import app.store.MapState
import com.zalbetia.mxo.internal.optout.OptOutState
import memoize.memoizePair
import memoize.memoizeQuad
import memoize.memoizeSingle

/**
 * Selector for the [OptOutState] of the map state, or null.
 */
val optOutStateSelector: Selector<MapState, OptOutState?> = Selector { state -> state?.getOptOutState() }

/**
 * Selector for [OptOutState.optOut], false when there is no state.
 *
 * @see [OptOutState]
 */
private val optedInSelector = memoizeSingle(optOutStateSelector) { state ->
    state?.optOut ?: false
}

/**
 * Selector for [OptOutState.isOptedOutOfCityCountryDetection], false when there is no state.
 *
 * @see [OptOutState]
 */
private val optedOutSelector = memoizeSingle(optOutStateSelector) { state ->
    state?.isOptedOutOfCityCountryDetection ?: false
}

/**
 * Selector that provides access to the current display state of whether Opt Out is being updated.
 *
 * @see [OptOutState]
 */
val pendingSelector = memoizeSingle(optOutStateSelector) { state ->
    state?.isPersistingOptOut ?: false
}

/**
 * Selector for [OptOutState.devOptOut], null when there is no state.
 *
 * @see [OptOutState]
 */
val savedSelector = optOutStateSelector.createSelector { state ->
    state?.devOptOut
}

/**
 * Selector for [OptOutState.devOptedOutOfCityCountryDetection], null when there is no state.
 *
 * @see [OptOutState]
 */
val failedSelector = optOutStateSelector.createSelector { state ->
    state?.devOptedOutOfCityCountryDetection
}

/**
 * Selector for [OptOutState.devOptOut], falling back to [OptOutState.optOut].
 */
val eitherSavedSelector = memoizePair(optedInSelector, savedSelector) { opt: Boolean, saved: Boolean? ->
    saved ?: opt
}

/**
 * True when either opt out flag is set; otherwise the stored city/country detection flag,
 * falling back to [OptOutState.isOptedOutOfCityCountryDetection].
 */
val anyPendingSelector = memoizeQuad(
    optedInSelector,
    savedSelector,
    optedOutSelector,
    failedSelector
) { opt: Boolean,
    saved: Boolean?,
    optOut: Boolean,
    failed: Boolean? ->
    saved == true || opt || (failed ?: optOut)
}
