@file:OptIn(InternalSerializationApi::class)

package app.analytics.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.SerializationConstructorMarker
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Every property has a default, so any subset of keys decodes. The wire keys are the short names
 * given to the descriptor below, not the property names.
 */
@Serializable(with = DeviceObject.DeviceObjectSerializer::class)
data class DeviceObject(val appName: AppName = AppName("Unknown"), val appVersion: AppVersion? = null,
                        val deviceManufacturer: DeviceManufacturerObject? = null,
                        val deviceModel: DeviceModelObject? = null,
                        val deviceType: DeviceTypeObject = DeviceTypeObject("SMARTPHONE"),
                        val ipAddress: IpAddressObject? = null,
                        val locationHorizontalAccuracy: HorizontalAccuracyObject? = null,
                        val locationLastUpdated: LocationLastUpdateObject? = null,
                        val locationLatitude: DeviceLatitude? = null,
                        val locationLongitude: DeviceLongitudeObject? = null,
                        val locale: AppLocaleObject? = null,
                        val operatingSystemName: OperatingSystemName = OperatingSystemName("OTHER"),
                        val operatingSystemVersion: OperatingSystemVersion? = null) {

    // Used by the serializer: each bit of seen0 marks a field that was present in the input,
    // absent fields take their defaults.
    constructor(seen0: Int, appName: AppName?, appVersion: AppVersion?,
                deviceManufacturer: DeviceManufacturerObject?, deviceModel: DeviceModelObject?,
                deviceType: DeviceTypeObject?, ipAddress: IpAddressObject?,
                locationHorizontalAccuracy: HorizontalAccuracyObject?,
                locationLastUpdated: LocationLastUpdateObject?, locationLatitude: DeviceLatitude?,
                locationLongitude: DeviceLongitudeObject?, locale: AppLocaleObject?,
                operatingSystemName: OperatingSystemName?, operatingSystemVersion: OperatingSystemVersion?,
                serializationConstructorMarker: SerializationConstructorMarker?) : this(
            if ((seen0 and 1) == 0) AppName("Unknown") else appName!!,
            if ((seen0 and 2) == 0) null else appVersion,
            if ((seen0 and 4) == 0) null else deviceManufacturer,
            if ((seen0 and 8) == 0) null else deviceModel,
            if ((seen0 and 16) == 0) DeviceTypeObject("SMARTPHONE") else deviceType!!,
            if ((seen0 and 32) == 0) null else ipAddress,
            if ((seen0 and 64) == 0) null else locationHorizontalAccuracy,
            if ((seen0 and 128) == 0) null else locationLastUpdated,
            if ((seen0 and 256) == 0) null else locationLatitude,
            if ((seen0 and 512) == 0) null else locationLongitude,
            if ((seen0 and 1024) == 0) null else locale,
            if ((seen0 and 2048) == 0) OperatingSystemName("OTHER") else operatingSystemName!!,
            if ((seen0 and 4096) == 0) null else operatingSystemVersion) {
        if ((seen0 and 0) != 0) {
            throwMissingFieldException(seen0, 0, DeviceObjectSerializer.descriptor)
        }
    }

    companion object {
        /**
         * Entry point used to look up the serializer for this type.
         */
        fun serializer(): KSerializer<app.analytics.model.DeviceObject> {
            return DeviceObjectSerializer
        }

        // Elements equal to their defaults are only written when the format asks for defaults.
        @JvmStatic
        fun writeSelf(self: app.analytics.model.DeviceObject, output: CompositeEncoder, serialDesc: SerialDescriptor) {
            // The default check builds a new AppName("Unknown") and compares with !=. So it relies
            // on AppName equality by content, not identity, or the default would always be
            // written.
            if (output.shouldEncodeElementDefault(serialDesc, 0) || self.appName != AppName("Unknown")) {
                output.encodeSerializableElement(serialDesc, 0, AppName.Serializer, self.appName)
            }
            // Nullable elements whose default is null are skipped when null, unless defaults are
            // requested.
            if (output.shouldEncodeElementDefault(serialDesc, 1) || self.appVersion != null) {
                output.encodeNullableSerializableElement(serialDesc, 1, AppVersion.Serializer, self.appVersion)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 2) || self.deviceManufacturer != null) {
                output.encodeNullableSerializableElement(serialDesc, 2, DeviceManufacturerObject.Serializer,
                        self.deviceManufacturer)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 3) || self.deviceModel != null) {
                output.encodeNullableSerializableElement(serialDesc, 3, DeviceModelObject.Serializer,
                        self.deviceModel)
            }
            // Same rule as appName: SMARTPHONE is written only when the format asks for defaults.
            if (output.shouldEncodeElementDefault(serialDesc, 4) || self.deviceType != DeviceTypeObject("SMARTPHONE")) {
                output.encodeSerializableElement(serialDesc, 4, DeviceTypeObject.Serializer, self.deviceType)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 5) || self.ipAddress != null) {
                output.encodeNullableSerializableElement(serialDesc, 5, IpAddressObject.Serializer, self.ipAddress)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 6) || self.locationHorizontalAccuracy != null) {
                output.encodeNullableSerializableElement(serialDesc, 6, HorizontalAccuracyObject.Serializer,
                        self.locationHorizontalAccuracy)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 7) || self.locationLastUpdated != null) {
                output.encodeNullableSerializableElement(serialDesc, 7, LocationLastUpdateObject.Serializer,
                        self.locationLastUpdated)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 8) || self.locationLatitude != null) {
                output.encodeNullableSerializableElement(serialDesc, 8, DeviceLatitude.Serializer,
                        self.locationLatitude)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 9) || self.locationLongitude != null) {
                output.encodeNullableSerializableElement(serialDesc, 9, DeviceLongitudeObject.Serializer,
                        self.locationLongitude)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 10) || self.locale != null) {
                output.encodeNullableSerializableElement(serialDesc, 10, AppLocaleObject.Serializer, self.locale)
            }
            // Same rule: OTHER is written only when the format asks for defaults.
            if (output.shouldEncodeElementDefault(serialDesc, 11) ||
                    self.operatingSystemName != OperatingSystemName("OTHER")) {
                output.encodeSerializableElement(serialDesc, 11, OperatingSystemName.Serializer,
                        self.operatingSystemName)
            }
            if (output.shouldEncodeElementDefault(serialDesc, 12) || self.operatingSystemVersion != null) {
                output.encodeNullableSerializableElement(serialDesc, 12, OperatingSystemVersion.Serializer,
                        self.operatingSystemVersion)
            }
        }
    }

    object DeviceObjectSerializer : GeneratedSerializer<app.analytics.model.DeviceObject> {
        /**
         * The count 13 must equal the number of addElement calls and the length of
         * childSerializers. Element index i is also bit 1 shl i in the constructor mask.
         */
        private val descriptor_ = PluginGeneratedSerialDescriptor("r8.p", DeviceObjectSerializer,
                13)
        /**
         * Each element is marked optional (true), which matches every property having a default.
         */
        private val serialDesc = descriptor_.apply {
            // These names are the keys in the encoded form. Renaming one changes what is written
            // and what older data decodes to. Reordering one shifts its index and bit.
            addElement("appName", true)
            addElement("appVer", true)
            addElement("devMfr", true)
            addElement("devModel", true)
            addElement("devType", true)
            addElement("ipAddress", true)
            addElement("locHorzAccuracy", true)
            addElement("locLastUpdated", true)
            addElement("locLatitude", true)
            addElement("locLongitude", true)
            addElement("locale", true)
            addElement("osName", true)
            addElement("osVer", true)
        }

        override fun deserialize(decoder: Decoder): app.analytics.model.DeviceObject {
            // The mask holds one bit per element index that was actually read.
            var bitMask: Int
            var appName: AppName?
            var appVersion: AppVersion?
            var deviceManufacturer: DeviceManufacturerObject?
            var deviceModel: DeviceModelObject?
            var deviceType: DeviceTypeObject?
            var ipAddress: IpAddressObject?
            var locationHorizontalAccuracy: HorizontalAccuracyObject?
            var locationLastUpdated: LocationLastUpdateObject?
            var locationLatitude: DeviceLatitude?
            var locationLongitude: DeviceLongitudeObject?
            var locale: AppLocaleObject?
            var operatingSystemName: OperatingSystemName?
            var operatingSystemVersion: OperatingSystemVersion?
            val input = decoder.beginStructure(serialDesc)
            if (input.decodeSequentially()) {
                appName = input.decodeSerializableElement(serialDesc, 0,
                        AppName.Serializer, null)
                appVersion = input.decodeNullableSerializableElement(serialDesc, 1,
                        AppVersion.Serializer, null)
                deviceManufacturer = input.decodeNullableSerializableElement(serialDesc, 2,
                        DeviceManufacturerObject.Serializer, null)
                deviceModel = input.decodeNullableSerializableElement(serialDesc, 3,
                        DeviceModelObject.Serializer, null)
                deviceType = input.decodeSerializableElement(serialDesc, 4,
                        DeviceTypeObject.Serializer, null)
                ipAddress = input.decodeNullableSerializableElement(serialDesc, 5,
                        IpAddressObject.Serializer, null)
                locationHorizontalAccuracy = input.decodeNullableSerializableElement(serialDesc, 6,
                        HorizontalAccuracyObject.Serializer, null)
                locationLastUpdated = input.decodeNullableSerializableElement(serialDesc, 7,
                        LocationLastUpdateObject.Serializer, null)
                locationLatitude = input.decodeNullableSerializableElement(serialDesc, 8,
                        DeviceLatitude.Serializer, null)
                locationLongitude = input.decodeNullableSerializableElement(serialDesc, 9,
                        DeviceLongitudeObject.Serializer, null)
                locale = input.decodeNullableSerializableElement(serialDesc, 10,
                        AppLocaleObject.Serializer, null)
                operatingSystemName = input.decodeSerializableElement(serialDesc, 11,
                        OperatingSystemName.Serializer, null)
                operatingSystemVersion = input.decodeNullableSerializableElement(serialDesc, 12,
                        OperatingSystemVersion.Serializer, null)
                // Sequential decoding supplies all 13 elements in index order, so every bit is
                // set. 8191 is 2^13 - 1, which is thirteen ones.
                bitMask = 8191
            } else {
                // Unseen elements keep null here. The mask then tells the constructor to
                // substitute the default, so the non-null fields never reach their !! with null.
                appName = null
                appVersion = null
                deviceManufacturer = null
                deviceModel = null
                deviceType = null
                ipAddress = null
                locationHorizontalAccuracy = null
                locationLastUpdated = null
                locationLatitude = null
                locationLongitude = null
                locale = null
                operatingSystemName = null
                operatingSystemVersion = null
                var proceed = true
                var index = 0
                while (proceed) {
                    // Indices arrive in any order and end with -1. An index outside 0..12 throws.
                    // If a key repeats, the earlier value is passed back in, and its bit stays
                    // set.
                    when (val elementIndex = input.decodeElementIndex(serialDesc)) {
                        -1 -> proceed = false
                        0 -> {
                            appName = input.decodeSerializableElement(serialDesc, 0,
                                    AppName.Serializer, appName)
                            index = index or 1
                        }
                        1 -> {
                            appVersion = input.decodeNullableSerializableElement(serialDesc, 1,
                                    AppVersion.Serializer, appVersion)
                            index = index or 2
                        }
                        2 -> {
                            deviceManufacturer = input.decodeNullableSerializableElement(serialDesc, 2,
                                    DeviceManufacturerObject.Serializer, deviceManufacturer)
                            index = index or 4
                        }
                        3 -> {
                            deviceModel = input.decodeNullableSerializableElement(serialDesc, 3,
                                    DeviceModelObject.Serializer, deviceModel)
                            index = index or 8
                        }
                        4 -> {
                            deviceType = input.decodeSerializableElement(serialDesc, 4,
                                    DeviceTypeObject.Serializer, deviceType)
                            index = index or 16
                        }
                        5 -> {
                            ipAddress = input.decodeNullableSerializableElement(serialDesc, 5,
                                    IpAddressObject.Serializer, ipAddress)
                            index = index or 32
                        }
                        6 -> {
                            locationHorizontalAccuracy = input.decodeNullableSerializableElement(serialDesc, 6,
                                    HorizontalAccuracyObject.Serializer, locationHorizontalAccuracy)
                            index = index or 64
                        }
                        7 -> {
                            locationLastUpdated = input.decodeNullableSerializableElement(serialDesc, 7,
                                    LocationLastUpdateObject.Serializer, locationLastUpdated)
                            index = index or 128
                        }
                        8 -> {
                            locationLatitude = input.decodeNullableSerializableElement(serialDesc, 8,
                                    DeviceLatitude.Serializer, locationLatitude)
                            index = index or 256
                        }
                        9 -> {
                            locationLongitude = input.decodeNullableSerializableElement(serialDesc, 9,
                                    DeviceLongitudeObject.Serializer, locationLongitude)
                            index = index or 512
                        }
                        10 -> {
                            locale = input.decodeNullableSerializableElement(serialDesc,
                                    10, AppLocaleObject.Serializer, locale)
                            index = index or 1024
                        }
                        11 -> {
                            operatingSystemName = input.decodeSerializableElement(serialDesc, 11,
                                    OperatingSystemName.Serializer, operatingSystemName)
                            index = index or 2048
                        }
                        12 -> {
                            operatingSystemVersion = input.decodeNullableSerializableElement(serialDesc,
                                    12, OperatingSystemVersion.Serializer, operatingSystemVersion)
                            index = index or 4096
                        }
                        else -> throw UnknownFieldException(elementIndex)
                    }
                }
                bitMask = index
            }
            // Ending the structure comes before building the object, so the decoder has consumed
            // the whole structure first.
            input.endStructure(serialDesc)
            // The mask picks which values are used. For example, input holding only "appVer" and
            // "osName" gives 2 or 2048 = 2050. Then appName becomes AppName("Unknown"), deviceType
            // becomes SMARTPHONE, and every other field becomes null.
            return app.analytics.model.DeviceObject(bitMask, appName, appVersion, deviceManufacturer, deviceModel, deviceType,
                    ipAddress, locationHorizontalAccuracy, locationLastUpdated, locationLatitude,
                    locationLongitude, locale, operatingSystemName, operatingSystemVersion, null)
        }

        override fun serialize(encoder: Encoder, v: app.analytics.model.DeviceObject) {
            val output = encoder.beginStructure(serialDesc)
            // Encoding goes through writeSelf, so default-valued elements follow the same omission
            // rule on every path.
            app.analytics.model.DeviceObject.writeSelf(v, output, serialDesc)
            output.endStructure(serialDesc)
        }

        /**
         * Order must follow the descriptor indices. Nullable wrappers appear exactly where the
         * property type is nullable, so the descriptor reports nullability consistently.
         */
        override fun childSerializers(): Array<KSerializer<*>> {
            return arrayOf<KSerializer<*>>(AppName.Serializer, AppVersion.Serializer.nullable,
                    DeviceManufacturerObject.Serializer.nullable,
                    DeviceModelObject.Serializer.nullable, DeviceTypeObject.Serializer,
                    IpAddressObject.Serializer.nullable,
                    HorizontalAccuracyObject.Serializer.nullable,
                    LocationLastUpdateObject.Serializer.nullable,
                    DeviceLatitude.Serializer.nullable,
                    DeviceLongitudeObject.Serializer.nullable, AppLocaleObject.Serializer.nullable,
                    OperatingSystemName.Serializer, OperatingSystemVersion.Serializer.nullable)
        }

        /**
         * Exposes the same descriptor instance that both encoding and decoding use.
         */
        override val descriptor: SerialDescriptor
            get() = serialDesc
    }
}
