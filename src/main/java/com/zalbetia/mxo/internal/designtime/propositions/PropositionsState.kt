/*
 * Loading flags for propositions and attributes, plus the last error or null.
 */
package com.zalbetia.mxo.internal.designtime.propositions

data class PropositionsState(
    val propositionsLoading: Boolean = false,
    val attributesLoading: Boolean = false,
    val lastError: Throwable? = null
)
