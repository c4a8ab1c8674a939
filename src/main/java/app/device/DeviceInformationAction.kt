package app.device

import android.location.Location
import app.logging2.LogRecord

/**
 * Actions for the device-information reducer. The epic reacts only to DeviceInformationIdle and
 * answers with exactly one fetch success or failure for each Idle it receives.
 */
sealed class DeviceInformationAction {
    /**
     * When dispatched, `device-information` reducer will update the associated [DeviceInformationState].
     */
    data class DeviceInformationFetchSuccess(val deviceInformation: DeviceInformation) : DeviceInformationAction()

    /**
     * When dispatched, `device-information` reducer will update the associated [DeviceInformationState].
     */
    data class DeviceInformationFetchFailure(val systemCode: LogRecord? = null, val error: Throwable? = null) : DeviceInformationAction()

    /**
     * Carries a location update that the reducer merges into the current device information.
     */
    data class DeviceInformationUpdateLocation(val location: Location?) : DeviceInformationAction()

    /**
     * Default action that is used to trigger the epic to retrieve the device information. The reducer
     * leaves the state unchanged for it.
     */
    object DeviceInformationIdle : DeviceInformationAction()
}
