/*
 * Turns each system configuration change into an orientation update dispatched to the shared map
 * store; the memory callbacks do nothing.
 */
package app.config3

import android.content.ComponentCallbacks2
import android.content.res.Configuration
import app.logging.Logger
import app.store.MapState
import app.store.Store

class ConfigChangeListener(
    private val store: Store<MapState>,
    private val logger: Logger
) : ComponentCallbacks2 {

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Any exception from converting the configuration or dispatching the update is logged
        // rather than passed back to the system callback.
        try {
            val orientation = newConfig.toOrientation()
            store.dispatch(PhoneConfigurationUpdate.PhoneConfigurationUpdateOrientation(orientation))
        } catch (e: Exception) {
            logger.e(e)
        }
    }

    override fun onLowMemory() {
        // not impl
    }

    override fun onTrimMemory(level: Int) {
        // not impl
    }
}
