/*
 * Reads the touchpoints slice of `MapState`, substituting an empty `TouchpointsState` when the
 * slice is absent. Flag and message selectors derive from that slice through `memoizeSingle`.
 */
package app.designtime.touchpoints

import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.designtime.touchpoints.TouchpointsState
import memoize.memoizeSingle

private val stateSelector: Selector<MapState, TouchpointsState> =
    Selector { state -> state?.touchpointsState.orDefault() }

val flagSelector: Selector<MapState, Boolean> = memoizeSingle(stateSelector) { state ->
    state?.isCreatingTouchpoint ?: false
}

/**
 * An empty string stands for no current touchpoint id.
 */
val messageSelector: Selector<MapState, String> = memoizeSingle(stateSelector) { state ->
    state?.currentTouchpointId ?: ""
}

fun touchpointsMessage(state: MapState): String = messageSelector(state)

private fun TouchpointsState?.orDefault(): TouchpointsState =
    this ?: TouchpointsState()
