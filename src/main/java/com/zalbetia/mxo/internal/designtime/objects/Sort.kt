package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * Sort property and direction.
 */
@Serializable
data class Sort(
    val property: String? = null,
    val direction: String? = null,
)
