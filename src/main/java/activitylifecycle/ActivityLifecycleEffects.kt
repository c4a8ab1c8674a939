package activitylifecycle

import android.app.Activity
import app.diagnostics.ErrorCode
import app.store.Dispatcher
import app.store.MapState
import app.thunk.ThunkAction
import app.util.SdkException

/**
 * Each lifecycle callback dispatches at most one state update, followed by one info update.
 */
fun createEffect(activityState: ActivityState, activity: Activity): ThunkAction<MapState> {
    return ThunkAction { _, dispatcher, getState ->
        dispatchUpdate(activity, activityState, dispatcher, getState)
    }
}

private fun dispatchUpdate(
    activity: Activity,
    activityState: ActivityState,
    dispatcher: Dispatcher,
    getState: () -> MapState
) {
    try {
        // State is read before dispatching, so the destroy check compares against the activity
        // held before this callback.
        val state = getState()

        // get the current activity to see if we should trigger the destroyed
        // update, we want to allow another activity to be set without the a previous
        // activities destroy callback clearing the newly set activity
        val currentActivity = activitySelector(state)

        // CREATED maps to no state update; only the info update below is sent for it.
        val stateUpdate = activity.hashCode().let { hash ->
            when (activityState) {
                ActivityState.STARTED -> ActivityLifecycleUpdate.ActivityLifecycleStarted(hash)

                ActivityState.RESUMED -> {
                    val updatedActivityInfo = ActivityInfo(
                        name = activity.className,
                        hash = activity.hashCode(),
                        state = activityState
                    )

                    ActivityLifecycleUpdate.ActivityLifecycleResumed(activity, updatedActivityInfo)
                }

                ActivityState.PAUSED -> ActivityLifecycleUpdate.ActivityLifecyclePaused(hash)

                ActivityState.STOPPED -> ActivityLifecycleUpdate.ActivityLifecycleStopped(hash)

                // A destroy for some other activity dispatches nothing, so it cannot clear a newer
                // activity that was set after it.
                ActivityState.DESTROYED -> run {
                    if (currentActivity == null || hash != currentActivity.hashCode()) {
                        return@run null
                    }

                    ActivityLifecycleUpdate.ActivityDestroyed
                }

                else -> null
            }
        }

        stateUpdate?.let {
            dispatcher(it)
        }

        // always create an update with the new activity info,
        // return out update info so the state is a replica of the native
        // activity state
        val updatedActivityInfo = ActivityInfo(
            name = activity.className,
            hash = activity.hashCode(),
            state = activityState
        )

        val updatedActivityInfoUpdate =
            ActivityLifecycleUpdate.ActivityLifecycleUpdateInfo(updatedActivityInfo)

        // Sent for every state, after the state update, so activityInfo always mirrors the latest
        // callback.
        dispatcher(updatedActivityInfoUpdate)
    } catch (e: Exception) {
        // Every exception is rethrown as SdkException with the lifecycle error code.
        throw SdkException(e, ErrorCode.UPDATE_ACTIVITY_LIFECYCLE_ERROR)
    }
}
