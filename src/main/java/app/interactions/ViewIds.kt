package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Resource ids of the legacy tracking's views and tags.
 */
object ViewIds {
    /** The tag key under which each tracked view keeps its tracking state. */
    @JvmField
    val viewMetaTag: Int = R.id.mxo_view_meta_tag
}
