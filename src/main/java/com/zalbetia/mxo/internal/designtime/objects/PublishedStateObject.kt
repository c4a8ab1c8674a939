/*
 * Wraps a published-state String in a serializable inline value class, with no default.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class PublishedStateObject(
    val value: String
)
