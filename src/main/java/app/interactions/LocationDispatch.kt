package app.interactions

import android.location.Location
import app.device.DeviceInformationAction
import app.logging2.Logger2
import app.store.Dispatcher
import app.store.Store
import app.util.MxoException
import app.util.SharedFlag
import app.util.logException
import com.zalbetia.mxo.internal.services.ServiceLocator
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyCommon.COMMON_LOGGER
import com.zalbetia.mxo.internal.services.ServiceLocatorKeyState

/**
 * Passes the device's location to the SDK without throwing exceptions.
 *
 * @param location Android location object containing the geographic position details.
 */
fun sendLocation(location: Location) {
    // Uses the default shouldThrow of false, so errors are only logged and never reach the caller.
    reportLocation(location)
}

/**
 * Passes the device's location to the SDK by dispatching a location update to its store.
 *
 * @param location Android location object containing the geographic position details.
 * @param shouldThrow whether to throw any exception(s).
 */
fun reportLocation(
    location: Location, shouldThrow: Boolean = false
) {
    try {
        if (SharedFlag.flag) {
            throw IllegalArgumentException("MXO is in a disabled state. This may occur if this app was not loaded from the Google Play Store but was instead side loaded or critical portions of the SDK are missing.")
        }
        val store: Dispatcher =
            ServiceLocator.instance?.locate(ServiceLocatorKeyState.STORE) as? Store<*> ?: Store.DEFAULT
        // When no store is registered, the update goes to Store.DEFAULT rather than failing.
        store.dispatch(DeviceInformationAction.DeviceInformationUpdateLocation(location))

    } catch (e: MxoException) {
        val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        logger.logException(e)
        if (shouldThrow) {
            throw e
        }

    } catch (t: Throwable) {
        val logger = ServiceLocator.instance?.locate(COMMON_LOGGER) as? Logger2 ?: Logger2.DEFAULT
        logger.error(t)
        if (shouldThrow) {
            throw t
        }
    }
}
