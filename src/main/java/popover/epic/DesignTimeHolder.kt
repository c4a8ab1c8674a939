/*
 * Keeps at most one EditRegionController for the design-time UI lifecycle. Attaching creates it
 * only when none exists, and destroy disconnects it and clears the field so the next attach starts
 * fresh.
 */
package popover.epic

import android.app.Activity
import app.interaction.util.EditRegionController
import app.store.disconnectSubscription
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle

object DesignTimeHolder : DesignTimeUiLifecycle {

    private var session: EditRegionController? = null

    override fun attachActivity(activity: Activity) {
        // Repeated attaches reuse the existing controller, and the activity argument itself is
        // never stored.
        session = if (session == null) {
            EditRegionController()
        } else {
            session
        }
    }

    override fun destroy() {
        session?.let { it.disconnectSubscription() }
        session = null
    }
}
