package com.zalbetia.mxo.internal.runtime.deviceinformation

import app.device.DeviceInformation
import app.logging2.LogRecord

/**
 * Represents the device information state.
 *
 * @property deviceInformation The device information, if available.
 * @property error The error encountered during processing, if any.
 * @property errorCode The error code, if any.
 */
internal data class DeviceInformationState(
    val deviceInformation: DeviceInformation? = null,
    val error: Throwable? = null,
    val errorCode: LogRecord? = null
)
