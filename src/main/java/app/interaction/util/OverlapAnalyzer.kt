package app.interaction.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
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
}
