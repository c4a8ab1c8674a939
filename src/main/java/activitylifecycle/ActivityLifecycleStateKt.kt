/*
 * Keeps the lifecycle entry of the map state in step with dispatched lifecycle updates. register
 * adds the entry's key once and wraps the store's existing reducer. After each action the delegate
 * reduces the whole map first, and then reduce rewrites the lifecycle entry under the same key.
 * reduce answers ActivityLifecycleUpdate actions by copying the entry, or a fresh one when it is
 * absent, with one field changed. It resets the entry on an orientation change and leaves it
 * untouched for any other action. getState reads the entry back by the same key.
 */
package activitylifecycle

import app.config3.PhoneConfigurationUpdate
import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.activitylifecycle.ActivityLifecycleState
import java.lang.ref.WeakReference

/**
 * The state class's simple name is the map key shared by register and getState, so both read and
 * write the same slot.
 */
private val KEY = ActivityLifecycleState::class.simpleName!!

/**
 * The reducer for the lifecycle state entry in the map state.
 */
fun reducer(): Reducer<ActivityLifecycleState?> = Reducer { state, action ->
    reduce(state, action)
}

private fun reduce(state: ActivityLifecycleState?, action: Any): ActivityLifecycleState? {
    val updatedState = (action as? ActivityLifecycleUpdate)?.let {
        // A missing entry starts from a default ActivityLifecycleState, so the first lifecycle
        // update creates it.
        val stateCopy = state ?: ActivityLifecycleState()
        when (it) {
            is ActivityLifecycleUpdate.ActivityLifecycleUpdateInfo -> {
                stateCopy.copy(
                    activityInfo = it.activityInfo
                )
            }
            is ActivityLifecycleUpdate.ActivityLifecycleResumed -> {
                stateCopy.copy(
                    lastActivityInfo = it.activityInfo,
                    activityReference = WeakReference(it.activity),
                    appBackgroundState = stateCopy.appBackgroundState.copy(
                        lastResumed = it.activityInfo?.hash
                    )
                )
            }

            // Only clears the weak activity reference; activityInfo, lastActivityInfo and the
            // background hashes stay.
            ActivityLifecycleUpdate.ActivityDestroyed -> {
                stateCopy.copy(
                    activityReference = null
                )
            }

            is ActivityLifecycleUpdate.ActivityLifecycleStopped -> {
                stateCopy.copy(
                    appBackgroundState = stateCopy.appBackgroundState.copy(
                        lastStopped = it.hashCode
                    )
                )
            }

            is ActivityLifecycleUpdate.ActivityLifecycleStarted -> {
                stateCopy.copy(
                    appBackgroundState = stateCopy.appBackgroundState.copy(
                        lastStarted = it.hashCode
                    )
                )
            }

            is ActivityLifecycleUpdate.ActivityLifecyclePaused -> {
                stateCopy.copy(
                    appBackgroundState = stateCopy.appBackgroundState.copy(
                        lastPaused = it.hashCode
                    )
                )
            }
        }
    }

    // An orientation change keeps both activity infos but drops the activity reference and resets
    // the background hashes; with no entry yet it stays null.
    return updatedState ?: when (action) {
        is PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation -> {
            state?.copy(
                activityReference = null,
                appBackgroundState = AppBackgroundState()
            )
        }

        else -> state
    }
}

/**
 * Registers the [ActivityLifecycleState] entry and its reducer with the [ReducerConfig].
 */
internal fun ReducerConfig.register() {
    val key = KEY
    val stateReducer = reducer()

    // require throws IllegalArgumentException on a second registration, before the reducer could
    // be wrapped twice.
    require(key !in keys) {
        "Key $key has already been added."
    }
    keys.add(key)

    // wrap the existing reducer so the lifecycle entry of the returned map state is reduced as well
    val delegate = reducer
    reducer = Reducer<MapState> { state, action ->
        val updatedState = requireNotNull(delegate.reduce(state, action)) {
            "expected state returned for map based state"
        }

        updatedState.put(
            key,
            stateReducer.reduce(
                updatedState.asMap()[key] as? ActivityLifecycleState,
                action
            )
        )

        updatedState
    }
}

/**
 * Reads the [ActivityLifecycleState] entry from the map state, or null when there is none.
 */
internal fun MapState.getState() = asMap()[KEY] as? ActivityLifecycleState
