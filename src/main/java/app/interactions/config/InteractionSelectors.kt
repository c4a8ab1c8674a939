package app.interactions.config

import app.interaction2.InteractionConfiguration
import app.selector.SelectorFactory
import app.selector.Selector
import app.store.MapState
import com.zalbetia.mxo.internal.interactions.InteractionConfigurationState
import memoize.memoizeSingle

/**
 * Null when the map holds no InteractionConfigurationState under its key. The Boolean selectors
 * below then report false.
 */
private val stateSelector: Selector<MapState, InteractionConfigurationState?> =
	Selector { mapState -> mapState.selectInteractionState() }

/**
 * Selects the full list of interaction configurations.
 */
public val configurationsSelector: Selector<MapState, List<InteractionConfiguration>?> =
	SelectorFactory.map(stateSelector) { state -> state?.interactionConfigurations }

/**
 * Whether fetching the interaction configurations failed.
 */
public val enabledSelector: Selector<MapState, Boolean> =
	memoizeSingle(stateSelector) { state -> state?.isFetchFailed ?: false }

/**
 * Whether upserting an interaction configuration failed.
 */
private val failedSelector: Selector<MapState, Boolean> =
	memoizeSingle(stateSelector) { state -> state?.isUpsertFailed ?: false }

/**
 * If a fetch is ongoing
 */
private val fetchingSelector: Selector<MapState, Boolean> =
	memoizeSingle(stateSelector) { state -> state?.isFetching ?: false }

/**
 * Whether on-screen interactions are being updated.
 */
public val onScreenSelector: Selector<MapState, Boolean> =
	memoizeSingle(stateSelector) { state -> state?.isUpdatingOnScreenInteractions ?: false }

/**
 * Accepts a null MapState and returns null in that case.
 */
private fun MapState?.selectInteractionState(): InteractionConfigurationState? {
	return this?.getState()
}
