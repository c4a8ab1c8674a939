/*
 * Serializable enum of the three capture point types, encoded by constant name.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class CapturePointTypeObject {
    PAGE,
    PARAMETER,
    COOKIE
}
