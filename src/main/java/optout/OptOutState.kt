/*
 * Keeps the opt out part of a map-based store state. The registration wraps the existing root
 * reducer, which runs first and must return a non-null map, then stores the opt out result under a
 * key taken from the state class name; the getter reads from the same key. The reducer ignores
 * actions that are not opt out events and starts from a default state when none exists.
 */
package optout

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import optout.OptOutEvent
import com.zalbetia.mxo.internal.optout.OptOutState
import optout.OptOutEvent.OptOutFetchFailure
import optout.OptOutEvent.OptOutFetchSuccess
import optout.OptOutEvent.OptOutIdle
import optout.OptOutEvent.OptOutPersistFailure
import optout.OptOutEvent.OptOutUpdate

/**
 * Registration and lookup both use this key, so writes and reads refer to the same entry.
 */
private val STATE_KEY = OptOutState::class.simpleName!!

/** Register opt out reducer with [ReducerConfig] */
fun ReducerConfig.registerOptOutReducer() {
    val key = STATE_KEY
    val reducer = optOutReducer()
    // Registering twice fails here, before the root reducer is wrapped again.
    require(keys.add(key)) { "Key $key has already been added." }
    // The old reducer is captured first so the new lambda calls it rather than itself.
    val previous = rootReducer
    // Wrap the current root reducer so that it also reduces the opt out state under its key
    rootReducer = Reducer { state: MapState?, a: Any ->
        val mapState = requireNotNull(previous.reduce(state, a)) {
            "expected state returned for map based state"
        }
        // A missing or wrongly typed entry reaches the reducer as null.
        mapState.put(key, reducer.reduce(mapState.asMap()[key] as? OptOutState, a))
        mapState
    }
}

/**
 * Get the map state opt out state, or null if it does not exist
 *
 * @return [OptOutState] or null
 */
fun MapState.getOptOutState(): OptOutState? {
    return asMap()[STATE_KEY] as? OptOutState
}

fun optOutReducer(): Reducer<OptOutState?> {
    return Reducer { state: OptOutState?, action: Any ->
        if (action !is OptOutEvent) {
            // Other actions return the state unchanged, null included.
            return@Reducer state
        }

        val newState: OptOutState = state ?: OptOutState()
        when (action) {
            is OptOutUpdate -> {
                val optOutConfig = action.optOutConfiguration
                // Each flag goes to both the live field and its dev field, so isOptOut true sets
                // optOut and devOptOut to true.
                newState.copy(
                    // Opt out.
                    optOut = optOutConfig.isOptOut,
                    isOptedOutOfCityCountryDetection = optOutConfig.isOptOutCityCountryDetection,
                    devOptOut = optOutConfig.isOptOut,
                    devOptedOutOfCityCountryDetection = optOutConfig.isOptOutCityCountryDetection,
                )
            }

            is OptOutIdle -> {
                newState.copy(
                    isPersistingOptOut = false,
                    persistOptOutErrorCode = null,
                    persistOptOutError = null
                )
            }

            is OptOutPersistFailure -> {
                newState.copy(
                    isPersistingOptOut = false,
                    persistOptOutErrorCode = action.systemCode,
                    persistOptOutError = action.throwable
                )
            }

            is OptOutFetchSuccess -> {
                // Only the live flags change here, and the dev fields keep their values.
                newState.copy(
                    optOut = action.isOptOut,
                    isOptedOutOfCityCountryDetection = action.isOptOutCityCountryDetection,
                    isFetchingOptOut = false,
                    fetchOptOutErrorCode = null,
                    fetchOptOutError = null
                )
            }

            is OptOutFetchFailure -> {
                newState.copy(
                    isFetchingOptOut = false,
                    fetchOptOutErrorCode = action.systemCode,
                    fetchOptOutError = action.throwable
                )
            }
        }
    }
}
