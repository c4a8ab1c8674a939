/*
 * Wraps a Boolean published flag, defaulting to false, in a serializable inline value class.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class PublishedObject(
    val value: Boolean = false
)
