/*
 * Holds the nullable list of propositions that a PropositionsResponseObject returns as its data.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
data class PropositionsViewObject(
    val propositions: List<PropositionViewObject>? = null,
)
