/*
 * Four proposition modes, serialized by kotlinx.serialization as their constant names.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
enum class ActivityPropositionTypeObject {
    MANUAL,
    AUTOMATIC_IGNORE,
    AUTOMATIC_EXISTING,
    AUTOMATIC_NEW
}
