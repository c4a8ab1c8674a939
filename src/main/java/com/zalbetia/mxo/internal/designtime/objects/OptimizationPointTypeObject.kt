/*
 * Enumerates optimization point kinds, whose displayName labels differ from constant names.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class OptimizationPointTypeObject(val displayName: String) {
    /**
     * For example, PUSH displays as OFFLINE.
     */
    PUSH("OFFLINE"),
    PULL("ONLINE"),
}
