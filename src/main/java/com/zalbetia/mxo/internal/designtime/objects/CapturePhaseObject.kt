/*
 * Serializable enum of the three capture phases, encoded by constant name.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class CapturePhaseObject {
    LOAD,
    ONCLICK,
    PARAMETER
}
