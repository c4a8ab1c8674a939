/*
 * Two serializable constants, encoded by their names, since none carries a different serial name.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
public enum class PropositionTypeObject {
    PRODUCT,
    SERVICE,
}
