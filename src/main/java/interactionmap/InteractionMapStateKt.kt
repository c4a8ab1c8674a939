/*
 * Adds an interaction map slice to a map-based store state. The slice is stored under the simple
 * name of InteractionMapState, and its reducer is chained after whatever reducer was already
 * configured. For each action, the previous reducer runs first, then this slice is reduced and
 * written back into the same map. The slice reducer turns InteractionMapState2 actions into fetch,
 * load and persist flags and failures. StoreAction.Reset restores the default state, and any other
 * action leaves the slice unchanged.
 */
package interactionmap

import app.config.StoreAction
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.runtime.interactionmap.InteractionMapState

private val STATE_KEY: String = InteractionMapState::class.simpleName!!

// Chains the interaction map reducer onto the existing map based reducer.
fun ReducerConfig.register() {
  STATE_KEY.also { key ->
    val interactionMapReducer = reducer()
    // A second register call on the same config throws, because keys.add returns false for a key
    // already present.
    require(keys.add(key)) { "Key $key has already been added." }
    reducer = object : Reducer<MapState> {
      // Evaluated while the object is built, before the assignment, so it holds the reducer that
      // was configured before this one.
      val previousReducer = reducer
      override fun reduce(state: MapState?, action: Any): MapState? {
        // The chain depends on the earlier reducers always returning a state map.
        val mapState = requireNotNull(previousReducer.reduce(state, action)) {
          "expected state returned for map based state"
        }
        // A missing slice, or one of another type, becomes null, and the reducer then starts from
        // a default InteractionMapState.
        val current = mapState.asMap()[key] as? InteractionMapState

        mapState[key] = interactionMapReducer.reduce(current, action)

        return mapState
      }
    }
  }
}

/**
 * Returns null until the slice has been reduced at least once.
 */
internal val MapState.get: InteractionMapState?
  get() = (asMap()[STATE_KEY] as? InteractionMapState)

internal fun reducer(): Reducer<InteractionMapState?> = Reducer { state, action ->
  val base = state ?: InteractionMapState()

  // For every action other than InteractionMapState2 or Reset, the slice stays as it was, or a
  // fresh default if it was null.
  when (action) {
    is InteractionMapState2 -> when (action) {
      InteractionMapState2.Idle -> base.copy(
        isFetching = true,
        fetchFailure = null,
        fetchFailureCode = null,
      )

      is InteractionMapState2.FetchFailed -> base.copy(
        isFetching = false,
        fetchFailure = action.error,
        fetchFailureCode = action.systemCode,
        hasFetchedOnce = true,
      )

      is InteractionMapState2.FetchSucceeded -> base.copy(
        isFetching = false,
        interactionMap = action.interactionMap,
        hasFetchedOnce = true,
      )

      // These two end fetching and set hasFetchedOnce but keep the current map and any fetch
      // failure.
      InteractionMapState2.Starting,
      InteractionMapState2.Stopped,
      -> base.copy(
        isFetching = false,
        hasFetchedOnce = true,
      )

      // Starts loading and clears earlier load failures. A later LoadFailed also clears
      // interactionMap.
      InteractionMapState2.Paused -> base.copy(
        isLoading = true,
        loadFailure = null,
        loadFailureCode = null,
      )

      is InteractionMapState2.LoadFailed -> base.copy(
        isLoading = false,
        loadFailure = action.error,
        loadFailureCode = action.systemCode,
        interactionMap = null,
      )

      is InteractionMapState2.LoadSucceeded -> base.copy(
        isLoading = false,
        interactionMap = action.interactionMap,
        hasLoadedOnce = true,
      )

      InteractionMapState2.Pending -> base.copy(
        isPersisting = true,
        persistingFailure = null,
        persistingFailureCode = null,
      )

      // Clears only the persisting flag and keeps any earlier persisting failure.
      InteractionMapState2.Ready -> base.copy(
        isPersisting = false,
      )

      is InteractionMapState2.PersistFailed -> base.copy(
        isPersisting = false,
        persistingFailure = action.error,
        persistingFailureCode = action.systemCode,
      )
    }

    is StoreAction.Reset -> InteractionMapState()

    else -> base
  }
}
