/*
 * Keeps at most one overlay view alive: the first attach fetches it from the service locator, and
 * destroy tears it down and unregisters it so a later attach gets a new one. Errors in either step
 * are logged, not thrown.
 */
package app.designtime

import android.app.Activity
import app.diagnostics.ChipErrorType
import app.logging2.Logger2
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime
import designtime.pokerchip.ui.OverlayView

internal object DesignTimePokerChipHandler : DesignTimeUiLifecycle {

    private var pokerChipView: OverlayView? = null
    /**
     * Resolved once, the first time this object is used.
     */
    private val logger = ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2 ?: Logger2.FALLBACK

    override fun attachActivity(activity: Activity) {
        try {
            if (pokerChipView == null) {
                // A null locator or a result that is not an OverlayView leaves the field null, so
                // the next attach tries again.
                pokerChipView = ServiceLocator.instance?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_VIEW, false) as? OverlayView
            }
        } catch (e: Exception) {
            logger.d(ChipErrorType.CREATE_ERROR, e)
        }
    }

    override fun destroy() {
        try {
            pokerChipView?.destroy()
            pokerChipView = null
            // The locator keeps the view it built; dropped as well, so the next attach builds a new one.
            ServiceLocator.instance?.unregister(listOf(ServiceLocatorKeyDesignTime.DESIGNTIME_POKERCHIP_VIEW))
        } catch (e: Exception) {
            logger.d(ChipErrorType.DESTROY_ERROR, e)
        }
    }
}
