package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * The enum object indicating a transformation type.
 */
@Serializable
enum class TransformationTypeObject {
    /**
     * Encoded as the constant name; unknown names fail to decode.
     */
    AS_PROVIDED,
    LOWER_CASE,
    UPPER_CASE
}
