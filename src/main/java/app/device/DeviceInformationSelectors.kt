/*
 * Derives read-only views of the device-information slice for the rest of the app.
 */
package app.device

import optout.anyPendingSelector
import app.selector.Selector
import app.selector.SelectorFactory
import app.store.MapState
import com.zalbetia.mxo.internal.runtime.deviceinformation.DeviceInformationState
import memoize.memoizePair
import memoize.memoizeSingle

private val stateSelector = Selector<MapState, DeviceInformationState?> { state -> state.getDeviceInformationState() }
private val deviceInfoSelector = SelectorFactory.map(stateSelector) { it?.deviceInformation }

/**
 * Hides the IP address while anything is pending, and falls back to a default record when the
 * slice holds no device information.
 */
internal val locationSelector = memoizePair(deviceInfoSelector, anyPendingSelector) { deviceInfo, anyPending ->
    deviceInfo?.let {
        // While anything is pending, the device IP address is withheld.
        it.copy(ipAddress = if (anyPending) null else it.ipAddress)
    } ?: DeviceInformation()
}
/**
 * False both when no record exists and when the app name's value is the literal "Unknown".
 */
internal val isKnownSelector = memoizeSingle(deviceInfoSelector) { it != null && it.appName.value != "Unknown" }
internal val nameSelector = memoizeSingle(deviceInfoSelector) { it?.appName ?: "" }
