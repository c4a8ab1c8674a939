/*
 * Holds an optional set of items that defaults to null, not an empty set, when omitted.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
public data class InteractionConfigurationListViewObject(
    val items: Set<InteractionConfigurationViewObject>? = null,
)
