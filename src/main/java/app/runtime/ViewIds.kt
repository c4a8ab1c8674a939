package app.runtime

import android.app.Activity
import android.view.View

/**
 * The interaction ids of views as the legacy tracking reads them: a view stands for an interaction
 * when it carries one (see [interactionId]); an activity's root view stands for the activity's
 * screen, "/" and the activity's class name.
 */
object ViewIds {

    private const val SDK_PACKAGE = "com.zalbetia.mxo."

    /** The interaction id the view carries, or null. */
    @JvmStatic
    fun idOf(view: View?): String? = view?.interactionId

    /** Gives the activity's root view the activity's interaction, unless it carries one already. */
    @JvmStatic
    fun registerRoot(activity: Activity, root: View) {
        if (root.interactionId == null) {
            root.interactionId = "/" + activity.javaClass.simpleName
        }
    }

    /** The name an item of the screen (a fragment or an activity) is known by: its view's id, else its class. */
    @JvmStatic
    fun getName(item: Any, view: View?): String = idOf(view) ?: item.javaClass.simpleName

    /** The SDK's own views (overlays, notifications) are never tracked. */
    @JvmStatic
    fun isIgnored(view: View?): Boolean = view == null || view.javaClass.name.startsWith(SDK_PACKAGE)
}
