package app.interaction.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import app.interaction.exchange.ViewTagStore
import app.runtime.ViewIds

/**
 * Which of the views that stand for interactions a person can see on the activity's screen.
 */
object OverlapAnalyzer {

    /**
     * The interaction ids of the [views] that are shown, lie in the activity's window and have a
     * visible area on screen. No activity, no names.
     */
    @JvmStatic
    fun collectVisibleNames(activity: Activity?, views: List<View>?): Set<String> {
        if (activity == null || views == null) return emptySet()
        val window = activity.window?.decorView ?: return emptySet()
        val rect = Rect()
        return views.filter { it.isShown && it.rootView === window && it.getGlobalVisibleRect(rect) && !rect.isEmpty }
            .mapNotNullTo(LinkedHashSet()) { ViewIds.idOf(it) }
    }

    /** The same for the views bound in a store of the screen's interactions. */
    @JvmStatic
    fun collectVisibleNames(activity: Activity?, store: ViewTagStore?): Set<String> =
        collectVisibleNames(activity, store?.getViews())

    /** The [views] wrapped for the highlighter, each marked visible when it is shown on the activity's screen. */
    @JvmStatic
    fun markWebViewNodes(activity: Activity?, views: List<View>): List<TrackedView> {
        val shown = collectVisibleNames(activity, views)
        return TrackedView.wrapAll(views).onEach { it.setVisible(ViewIds.idOf(it.view) in shown) }
    }

    /** An opaque view covers what lies under it. */
    @JvmStatic
    fun exceedsThreshold(view: TrackedView): Boolean = view.getOpacityPercent() >= 100
}
