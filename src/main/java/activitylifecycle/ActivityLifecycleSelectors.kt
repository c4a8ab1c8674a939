/*
 * Derives read-only views of the lifecycle entry held in the map state. A base selector pulls that
 * entry out, and each other selector maps it to one field, the live activity, a background flag or
 * the activity's window manager. Each view builds on an earlier one, so every read starts from the
 * same entry lookup.
 */
package activitylifecycle

import android.content.Context
import android.view.WindowManager
import app.selector.Selector
import app.selector.map
import app.selector.mapInstance
import app.store.MapState
import com.zalbetia.mxo.internal.activitylifecycle.ActivityLifecycleState
import memoize.memoizeSingle

private val stateSelector = Selector<MapState, ActivityLifecycleState?> { mapState ->
    return@Selector mapState?.getState()
}

val activityInfoSelector = stateSelector.map {
    return@map it?.activityInfo
}

val lastActivityInfoSelector = stateSelector.map {
    return@map it?.lastActivityInfo
}

val activitySelector = stateSelector.mapInstance {
    return@mapInstance it?.activityReference?.get()
}

/**
 * True only when allEqual holds on the background state; a missing lifecycle entry gives false.
 */
val flagSelector = memoizeSingle(stateSelector
    .map { it?.appBackgroundState }) { it?.allEqual() ?: false }

/**
 * Whether the current activity is resumed.
 */
val isActivityActive = memoizeSingle(activityInfoSelector) { it?.state == ActivityState.RESUMED }

/**
 * A null activity, any throwable from getSystemService, or a service that is not a WindowManager
 * all give null.
 */
val windowManagerSelector = activitySelector
    .mapInstance { activity ->
        return@mapInstance try {
            activity?.getSystemService(Context.WINDOW_SERVICE)
        } catch (e: Throwable) {
            null
        } as? WindowManager
    }

/** The lifecycle selectors above under the object name their callers use. */
object ActivityLifecycleSelectors {
    val activityInfoSelector get() = activitylifecycle.activityInfoSelector
    val lastActivityInfoSelector get() = activitylifecycle.lastActivityInfoSelector
    @JvmStatic fun getActivitySelector() = activitySelector
}
