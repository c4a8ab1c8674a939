/*
 * Immutable state holding a nullable string set; null and empty stay distinct.
 */
package com.zalbetia.mxo.internal.designtime.ui.loading

data class LoadingState(
    val loadingRecords: Set<String>? = null
)
