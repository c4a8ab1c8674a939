/*
 * Lists the actions the lifecycle reducer handles: resumed carries the activity and its info, the
 * info update carries info alone, started, paused and stopped carry only a hash code, and
 * ActivityDestroyed carries nothing.
 */
package activitylifecycle

import android.app.Activity

sealed class ActivityLifecycleUpdate {

    data class ActivityLifecycleUpdateInfo(val activityInfo: ActivityInfo?) :
        ActivityLifecycleUpdate()

    data class ActivityLifecycleResumed(
        val activity: Activity?,
        val activityInfo: ActivityInfo?
    ) : ActivityLifecycleUpdate()

    data class ActivityLifecycleStopped(val hashCode: Int) : ActivityLifecycleUpdate()
    data class ActivityLifecycleStarted(val hashCode: Int) : ActivityLifecycleUpdate()
    data class ActivityLifecyclePaused(val hashCode: Int) : ActivityLifecycleUpdate()
    object ActivityDestroyed : ActivityLifecycleUpdate()
}
