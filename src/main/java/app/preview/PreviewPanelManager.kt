/*
 * Holds one preview panel view across activity attachments and releases it on destroy. An
 * attachActivity call with no view held asks the service locator for one. destroy tears that view
 * down, clears the field and unregisters the view from the locator. A failure in either step is
 * logged at debug level with its panel error type and then swallowed.
 */
package app.preview

import android.app.Activity
import app.diagnostics.PanelErrorType
import app.logging2.Logger2
import com.zalbetia.mxo.internal.designtime.ui.DesignTimeUiLifecycle
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyDesignTime

internal object PreviewPanelManager : DesignTimeUiLifecycle {
    private var panelView: PreviewPanelView? = null
    /**
     * Resolved on first use; falls back to Logger2.fallbackLogger when there is no locator or no
     * registered logger.
     */
    private val logger: Logger2 by lazy {
        ServiceLocator.instance?.locate(ServiceLocatorKeyCommon.COMMON_LOGGER) as? Logger2
            ?: Logger2.fallbackLogger
    }

    override fun attachActivity(activity: Activity) {
        try {
            if (panelView == null) {
                panelView =
                    ServiceLocator.instance
                        ?.locate(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_VIEW, false) as? PreviewPanelView
            }
        } catch (exception: Exception) {
            logger.d(PanelErrorType.PANEL_INIT_ERROR, exception)
        }
    }

    override fun destroy() {
        try {
            panelView?.destroy()
            panelView = null
            // The locator keeps the view it built; dropped as well, so the next attach builds a new one.
            ServiceLocator.instance?.unregister(listOf(ServiceLocatorKeyDesignTime.DESIGNTIME_PREVIEW_PANEL_VIEW))
        } catch (exception: Exception) {
            logger.d(PanelErrorType.DESTROY_ERROR, exception)
        }
    }
}
