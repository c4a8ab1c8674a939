/*
 * Turns a DeviceInformation into the analytics DeviceObject by passing each property through its
 * own small mapper. Most mappers return null when their input is null, so absent fields stay
 * absent in the result. toAppName, toDeviceTypeObject and toOperatingSystemNameObject always
 * produce an object instead, falling back to a fixed string. Type inputs are mapped by their name,
 * while value wrappers are unwrapped to their value and rewrapped in the matching analytics type.
 */
package app.device

import app.analytics.model.AppLocaleObject
import app.analytics.model.AppName
import app.analytics.model.AppVersion
import app.analytics.model.DeviceLongitudeObject
import app.analytics.model.DeviceManufacturerObject
import app.analytics.model.DeviceModelObject
import app.analytics.model.DeviceObject
import app.analytics.model.DeviceTypeObject
import app.analytics.model.HorizontalAccuracyObject
import app.analytics.model.IpAddressObject
import app.analytics.model.LocationLastUpdateObject
import app.analytics.model.OperatingSystemName
import app.analytics.model.OperatingSystemVersion
import java.util.Date

/**
 * Arguments are positional, so their order must match DeviceObject's constructor. appName is read
 * without a safe call, while the other wrappers use ?. so a missing wrapper reaches its mapper as
 * null.
 */
fun DeviceInformation.toDeviceObject(): DeviceObject =
    DeviceObject(
        toAppName(appName.value),
        toAppVersion(appVersion?.value),
        toDeviceManufacturerObject(deviceManufacturer),
        toDeviceModelObject(deviceModel),
        toDeviceTypeObject(deviceType),
        toIpAddressObject(ipAddress?.value),
        toHorizontalAccuracyObject(locationHorizontalAccuracy),
        toLocationLastUpdateObject(locationLastUpdated?.value),
        toDeviceLatitudeObject(locationLatitude),
        toDeviceLongitudeObject(locationLongitude),
        toAppLocaleObject(locale?.value),
        toOperatingSystemNameObject(operatingSystemName),
        toOperatingSystemVersionObject(operatingSystemVersion)
    )

fun toDeviceManufacturerObject(deviceManufacturer: DeviceManufacturer?): DeviceManufacturerObject? {
    return deviceManufacturer?.let {
        DeviceManufacturerObject(
            it.value
        )
    }
}

fun toDeviceModelObject(deviceModel: DeviceModel?): DeviceModelObject? {
    return deviceModel?.let {
        DeviceModelObject(
            it.value
        )
    }
}

/**
 * A null type becomes "SMARTPHONE"; otherwise the type's name is passed through unchanged.
 */
fun toDeviceTypeObject(deviceType: DeviceType?): DeviceTypeObject {
    val defaultValue = "SMARTPHONE"
    return DeviceTypeObject(deviceType?.name ?: defaultValue)
}

fun toHorizontalAccuracyObject(horizontalAccuracy: HorizontalAccuracy?): HorizontalAccuracyObject? {
    return horizontalAccuracy?.let {
        HorizontalAccuracyObject(
            it.value
        )
    }
}

/**
 * The return type is fully qualified because app.device has its own DeviceLatitude with the same
 * simple name.
 */
fun toDeviceLatitudeObject(latitude: DeviceLatitude?): app.analytics.model.DeviceLatitude? {
    return latitude?.let { app.analytics.model.DeviceLatitude(it.value) }
}

fun toDeviceLongitudeObject(longitude: DeviceLongitude?): DeviceLongitudeObject? {
    return longitude?.let { DeviceLongitudeObject(it.value) }
}

/**
 * A null operating system becomes "OTHER", in the same way a null device type gets its default.
 */
fun toOperatingSystemNameObject(operatingSystemName: OperatingSystem?): OperatingSystemName {
    val defaultValue = "OTHER"
    return OperatingSystemName(operatingSystemName?.name ?: defaultValue)
}

fun toAppName(appName: String?) = AppName(appName ?: "Unknown")

fun toIpAddressObject(ipAddress: String?) = ipAddress?.let { IpAddressObject(ipAddress) }

fun toLocationLastUpdateObject(locationLastUpdated: Date?) =
    locationLastUpdated?.let {
        LocationLastUpdateObject(
            it
        )
    }

fun toAppLocaleObject(locale: String?) = locale?.let { AppLocaleObject(it) }

fun toAppVersion(appVersion: String?) = appVersion?.let { AppVersion(it) }

/**
 * The parameter is qualified to the app.device wrapper because the import binds
 * OperatingSystemVersion to the analytics type that the body builds.
 */
fun toOperatingSystemVersionObject(operatingSystemVersion: app.device.OperatingSystemVersion?) = operatingSystemVersion?.let { OperatingSystemVersion(it.value) }
