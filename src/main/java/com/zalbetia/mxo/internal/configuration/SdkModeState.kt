package com.zalbetia.mxo.internal.configuration

import app.config.SdkMode

/** The store's SDK mode slice: the current mode and the last design-time mode. */
data class SdkModeState(
    val sdkMode: SdkMode = SdkMode.RUNTIME,
    val previousDesignTimeMode: SdkMode = SdkMode.DESIGN_TIME_OFF,
)
