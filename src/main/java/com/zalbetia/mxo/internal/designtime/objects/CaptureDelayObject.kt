/*
 * Serializes as a bare Int; constructing it without an argument gives zero.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class CaptureDelayObject(val value: Int = 0)
