/*
 * Holds the touchpoint set carried in a list response's data field.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
data class TouchpointListViewObject(
    val items: Set<TouchpointViewObject>? = null
)
