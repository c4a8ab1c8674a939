package app.elementtree

import android.view.View

/**
 * Matches views against the subtree of one view: the view itself and every view below it.
 */
class NodeMatcher private constructor(private val root: View?) {

    fun contains(view: View?): Boolean {
        var current: Any? = view
        while (current is View) {
            if (current === root) return true
            current = current.parent
        }
        return false
    }

    companion object {
        @JvmStatic
        fun forView(view: View?): NodeMatcher = NodeMatcher(view)
    }
}
