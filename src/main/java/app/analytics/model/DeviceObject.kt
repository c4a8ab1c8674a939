package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so any subset of keys decodes. The wire keys are the short serial
 * names, not the property names; a property equal to its default is only written when the format
 * asks for defaults.
 */
@Serializable
@SerialName("r8.p")
data class DeviceObject(@SerialName("appName") val appName: AppName = AppName("Unknown"),
                        @SerialName("appVer") val appVersion: AppVersion? = null,
                        @SerialName("devMfr") val deviceManufacturer: DeviceManufacturerObject? = null,
                        @SerialName("devModel") val deviceModel: DeviceModelObject? = null,
                        @SerialName("devType") val deviceType: DeviceTypeObject = DeviceTypeObject("SMARTPHONE"),
                        @SerialName("ipAddress") val ipAddress: IpAddressObject? = null,
                        @SerialName("locHorzAccuracy") val locationHorizontalAccuracy: HorizontalAccuracyObject? = null,
                        @SerialName("locLastUpdated") val locationLastUpdated: LocationLastUpdateObject? = null,
                        @SerialName("locLatitude") val locationLatitude: DeviceLatitude? = null,
                        @SerialName("locLongitude") val locationLongitude: DeviceLongitudeObject? = null,
                        @SerialName("locale") val locale: AppLocaleObject? = null,
                        @SerialName("osName") val operatingSystemName: OperatingSystemName = OperatingSystemName("OTHER"),
                        @SerialName("osVer") val operatingSystemVersion: OperatingSystemVersion? = null)
