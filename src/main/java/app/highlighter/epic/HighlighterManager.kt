/*
 * Keeps one shared HighlightController for the design-time UI, built from the store and logger
 * found through the service locator. attachActivity builds the controller only when none exists,
 * so repeated attaches reuse it. destroy disconnects its subscription and clears it, so a later
 * attach builds a new one. Exceptions in either step are logged, not thrown, and the activity
 * argument is not used.
 */
package app.highlighter.epic

import android.app.Activity
import app.diagnostics.DeviceType
import app.interaction.util.HighlightController
import app.interaction.util.HighlightListener
import app.logging2.Logger2
import app.store.MapState
import app.store.Store
import app.store.disconnectSubscription
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState

internal object HighlighterManager : DesignTimeUiLifecycle {
    /** The manager itself, as the service factory and the epics name it. */
    val instance get() = this

    var highlighter: HighlightController? = null
        private set

    private val logger by lazy {
        ServiceLocator.getInstance()
            ?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ?: Logger2.Companion.fallback
    }

    override fun attachActivity(activity: Activity) {
        try {
            if (highlighter == null) {
                val store = ServiceLocator.getInstance()
                    ?.locate(ServiceLocatorKeyState.STORE) as? Store<MapState>
                    ?: Store.Companion.fallback

                highlighter = HighlightController(HighlightListener(), store, logger)
            }
        } catch (e: Exception) {
            logger.d(DeviceType.ERROR_CREATING_HIGHLIGHTER, e)
        }
    }

    override fun destroy() {
        try {
            highlighter?.disconnectSubscription()
            highlighter = null
        } catch (e: Exception) {
            logger.d(DeviceType.ERROR_DESTROYING_HIGHLIGHTER, e)
        }
    }
}
