package com.zalbetia.mxo.internal.phoneconfiguration

import android.os.Build
import app.config3.Orientation
import app.layout.LayoutConfig

/**
 * Phone Orientation and Device Dimensions of the device
 */
data class PhoneConfigurationState(
    // orientation of the phone
    val orientation: Orientation = Orientation.PORTRAIT,
    // device's dimensions
    val dimensions: LayoutConfig? = null,
    // device's api version
    val androidSdkVersion: Int = Build.VERSION.SDK_INT
)
