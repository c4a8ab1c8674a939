/*
 * Wraps a filter string that serializes as the bare string rather than as an object.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class Filter(
    public val value: String,
)
