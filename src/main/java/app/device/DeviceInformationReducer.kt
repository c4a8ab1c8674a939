/*
 * Maintains the device-information slice of the map-based store. A wrapper is installed around the
 * existing reducer; after that reducer runs, the slice stored under the state class's simple name
 * goes through the device reducer and is written back. The device reducer merges fetch results,
 * failures and location updates, and creates an empty slice on the first device action.
 */
package app.device

import app.store.MapState
import app.store.Reducer
import app.store.ReducerConfig
import com.zalbetia.mxo.internal.runtime.deviceinformation.DeviceInformationState
import java.util.Date

private val STATE_KEY = DeviceInformationState::class.simpleName!!

internal fun ReducerConfig.registerDeviceInformationReducer() {
    val governorReducer = reducer()
    // Captured before reassignment so the wrapper delegates to the previous chain rather than
    // calling itself.
    val originalReducer = reducer

    // Registering twice fails here, since the key set already holds the name.
    require(keys.add(STATE_KEY)) { "Key $STATE_KEY has already been added." }

    reducer = Reducer { state, action ->
        val mapState = originalReducer.reduce(state, action) as MapState?
        requireNotNull(mapState) { "expected state returned for map based state" }
        (mapState.asMap()[STATE_KEY] as? DeviceInformationState).let {
            mapState.put(STATE_KEY, governorReducer.reduce(it, action))
        }

        mapState
    }
}

internal fun reducer(): Reducer<DeviceInformationState?> = Reducer { state, action ->
    if (action is DeviceInformationAction) {
        val nonNullState = state ?: DeviceInformationState()

        when (action) {
            is DeviceInformationAction.DeviceInformationFetchFailure -> {
                // Device and location fields are kept and only the error and code change, so a
                // failure built with no arguments clears both to null.
                nonNullState.copy(error = action.error, errorCode = action.systemCode)
            }

            is DeviceInformationAction.DeviceInformationFetchSuccess -> {
                with(action.deviceInformation) {
                    // With an existing record, only the listed app and device fields are replaced,
                    // so earlier location fields survive a later fetch; with no record, the
                    // fetched one is copied whole.
                    nonNullState.copy(
                        deviceInformation = nonNullState
                            .deviceInformation
                            ?.copy(
                                appName = appName,
                                appVersion = appVersion,
                                deviceManufacturer = deviceManufacturer,
                                deviceModel = deviceModel,
                                deviceType = deviceType,
                                ipAddress = ipAddress,
                                locale = locale,
                                operatingSystemName = operatingSystemName,
                                operatingSystemVersion = operatingSystemVersion
                            )
                            ?: copy(),
                    )
                }
            }

            is DeviceInformationAction.DeviceInformationUpdateLocation -> {
                // A null location still writes values: accuracy, latitude and longitude become 0
                // and the time becomes Date(0). Coordinates are narrowed from Double to Float,
                // e.g. 51.123456789 becomes about 51.12346.
                action.location.let { location ->
                    nonNullState.copy(
                        deviceInformation = nonNullState
                            .deviceInformation
                            ?.copy(
                                locationHorizontalAccuracy = HorizontalAccuracy(location?.accuracy ?: 0F),
                                locationLastUpdated = LocationLastUpdate(Date(location?.time ?: 0L)),
                                locationLatitude = DeviceLatitude(location?.latitude?.toFloat() ?: 0F),
                                locationLongitude = DeviceLongitude(location?.longitude?.toFloat() ?: 0F),
                            )
                            ?: DeviceInformation(
                                locationHorizontalAccuracy = HorizontalAccuracy(location?.accuracy ?: 0F),
                                locationLastUpdated = LocationLastUpdate(Date(location?.time ?: 0L)),
                                locationLatitude = DeviceLatitude(location?.latitude?.toFloat() ?: 0F),
                                locationLongitude = DeviceLongitude(location?.longitude?.toFloat() ?: 0F),
                            )
                    )
                }
            }

            // Returns the incoming state rather than the default, so an idle action on an empty
            // slice leaves it null.
            DeviceInformationAction.DeviceInformationIdle -> state
        }
    } else {
        state
    }
}

/**
 * Safely grab our Map State from the overall application store and cast to the state expected for this reducer.
 */
internal fun MapState.getDeviceInformationState() = asMap()[STATE_KEY] as? DeviceInformationState
