package app.loading

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import java.lang.ref.WeakReference

/**
 * The progress spinner the poker chip shows over an activity while design-time work runs.
 */
internal class ChipController(activity: Activity) {
    private val activityRef = WeakReference(activity)
    private var spinner: ProgressBar? = null

    fun startLoading() {
        val activity = activityRef.get() ?: return
        if (spinner != null) return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        spinner = ProgressBar(activity).also {
            it.isIndeterminate = true
            content.addView(it, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        }
    }

    fun isLoading(): Boolean = spinner != null

    fun destroy() {
        spinner?.let { (it.parent as? ViewGroup)?.removeView(it) }
        spinner = null
    }
}

/** Creates the [ChipController] of an activity. */
internal object ChipControllerFactory {
    @JvmStatic
    fun create(activity: Activity): ChipController = ChipController(activity)
}
