package app.interactions

import eu.fennonex.hvbapptan.R

/**
 * Resource ids of the legacy tracking's views and tags.
 */
object ViewIds {
    /** The tag key under which each tracked view keeps its tracking state. */
    @JvmField
    val viewMetaTag: Int = R.id.mxo_view_meta_tag

    /** The mini notification's banner and its icon. */
    @JvmField
    val MINI_NOTIFICATION: Int = R.id.mxo_mini_notification

    @JvmField
    val MINI_NOTIFICATION_ICON: Int = R.id.mxo_mini_notification_icon

    /** The full-screen notification's overlay and its image. */
    @JvmField
    val FULL_SCREEN_NOTIFICATION: Int = R.id.mxo_full_screen_notification

    @JvmField
    val FULL_SCREEN_NOTIFICATION_IMAGE: Int = R.id.mxo_full_screen_notification_image
}
