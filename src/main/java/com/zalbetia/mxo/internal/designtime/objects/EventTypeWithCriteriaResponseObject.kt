/*
 * Wraps an optional set of event type views for serialization.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/**
 * The null default lets payloads omit items.
 */
@Serializable
data class EventTypeWithCriteriaResponseObject(
    val items: Set<EventTypeViewObject>? = null
)
