/*
 * Gathers app, device, network address, location and locale details into one serializable value
 * with typed fields.
 */
package app.device

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding input that omits a key yields "Unknown" for appName,
 * SMARTPHONE and ANDROID for the two enums, and null for everything else.
 */
@Serializable
data class DeviceInformation(

    val appName: AppName = AppName("Unknown"),

    val appVersion: AppVersion? = null,

    val deviceManufacturer: DeviceManufacturer? = null,

    val deviceModel: DeviceModel? = null,

    val deviceType: DeviceType = DeviceType.SMARTPHONE,

    val ipAddress: IpAddress? = null,

    val locationHorizontalAccuracy: HorizontalAccuracy? = null,

    val locationLastUpdated: LocationLastUpdate? = null,

    val locationLatitude: DeviceLatitude? = null,

    val locationLongitude: DeviceLongitude? = null,

    val locale: AppLocale? = null,

    val operatingSystemName: OperatingSystem = OperatingSystem.ANDROID,

    val operatingSystemVersion: OperatingSystemVersion? = null,

    )
