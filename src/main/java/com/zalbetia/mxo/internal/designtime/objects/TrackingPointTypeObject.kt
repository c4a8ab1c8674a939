package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * The tracking point type: ON_LOAD or ON_CLICK.
 */
@Serializable
enum class TrackingPointTypeObject {
    /**
     * Serialized by constant name, so renaming a constant changes the encoded value.
     */
    ON_LOAD,
    ON_CLICK
}
