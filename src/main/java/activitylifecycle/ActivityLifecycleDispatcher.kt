/*
 * Forwards Android activity lifecycle callbacks to a map-based store. For the created, started,
 * resumed, paused, stopped and destroyed callbacks, it asks the canDispatch predicate about the
 * activity and, if allowed, dispatches the effect that createEffect builds from the matching
 * ActivityState and the activity. Exceptions from the predicate, from building the effect or from
 * dispatch are caught and logged under an error code specific to that callback, so they do not
 * propagate into the platform's callback. Saving instance state dispatches nothing.
 */
package activitylifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.diagnostics.ErrorCode
import app.logging2.Logger2
import app.store.MapState
import app.store.Store

/**
 * canDispatch is called afresh on every callback, so its answer for the same activity may differ
 * from one stage to the next.
 */
class ActivityLifecycleDispatcher(
    private val store: Store<MapState>,
    private val logger: Logger2,
    private val canDispatch: (Activity) -> Boolean,
) :
    Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        try {
            if (canDispatch(activity)) {
                store.dispatch(createEffect(ActivityState.CREATED, activity))
            }
        } catch (ex: Exception) {
            // Each callback logs with its own ErrorCode, so a logged failure identifies which
            // lifecycle stage broke.
            logger.log(ErrorCode.ACTIVITY_CREATE_ERROR, ex)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        try {
            if (canDispatch(activity)) {
                store.dispatch(createEffect(ActivityState.DESTROYED, activity))
            }
        } catch (ex: Exception) {
            logger.log(ErrorCode.ACTIVITY_DESTROY_ERROR, ex)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            if (canDispatch(activity)) {
                store.dispatch(createEffect(ActivityState.PAUSED, activity))
            }
        } catch (ex: Exception) {
            logger.log(ErrorCode.ACTIVITY_PAUSE_ERROR, ex)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            if (canDispatch(activity)) {
                store.dispatch(createEffect(ActivityState.RESUMED, activity))
            }
        } catch (ex: Exception) {
            logger.log(ErrorCode.ACTIVITY_RESUME_ERROR, ex)
        }
    }

    /**
     * Nothing is dispatched here, so the store never sees the save-state stage.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
        try {
            if (canDispatch(activity)) {
                store.dispatch(createEffect(ActivityState.STARTED, activity))
            }
        } catch (ex: Exception) {
            logger.log(ErrorCode.ACTIVITY_START_ERROR, ex)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        try {
            if (canDispatch(activity)) {
                store.dispatch(createEffect(ActivityState.STOPPED, activity))
            }
        } catch (ex: Exception) {
            logger.log(ErrorCode.ACTIVITY_STOP_ERROR, ex)
        }
    }
}
