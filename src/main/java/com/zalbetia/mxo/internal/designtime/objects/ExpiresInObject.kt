/*
 * Wraps a Long in an inline class that serializes as the bare number.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@JvmInline
@Serializable
value class ExpiresInObject(val value: Long)
