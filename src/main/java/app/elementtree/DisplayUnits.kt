package app.elementtree

import android.content.Context

/** Converts the layouts' density-independent sizes to pixels of the screen in use. */
object DisplayUnits {
    @JvmStatic
    fun toPixels(context: Context, dp: Int): Int =
        Math.round(dp * context.resources.displayMetrics.density)
}
