/*
 * Immutable snapshot of connectivity, assuming no internet until hasInternet is set true.
 */
package com.zalbetia.mxo.internal.network

data class NetworkState(
    val hasInternet: Boolean = false
)
