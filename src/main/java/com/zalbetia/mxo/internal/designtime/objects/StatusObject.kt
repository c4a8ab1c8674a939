/*
 * Wraps an Int that kotlinx serialization writes as a bare number, not a nested object.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class StatusObject(val value: Int)
