/*
 * Serializable capture kinds, encoded and decoded by constant name.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class CaptureTypeObject {
    ATTRIBUTE,
    TEXT,
    VALUE,
    COOKIE;
}
