package elementtree

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.runtime.ViewIds

/**
 * The kinds of parent views the legacy tracking treats apart.
 */
object ElementTypes {

    /** Children of the SDK's own views are not followed. */
    @JvmStatic
    fun isIgnored(view: View?): Boolean = ViewIds.isIgnored(view)

    @JvmStatic
    fun isRecyclerView(view: View?): Boolean = view is RecyclerView
}
