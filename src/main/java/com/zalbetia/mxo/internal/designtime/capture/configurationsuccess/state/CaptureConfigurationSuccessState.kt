/*
 * Holds the optional header and message text shown on the capture configuration success screen.
 */
package com.zalbetia.mxo.internal.designtime.capture.configurationsuccess.state

data class CaptureConfigurationSuccessState(
    val message: CharSequence? = null,
    val header: CharSequence? = null
)
