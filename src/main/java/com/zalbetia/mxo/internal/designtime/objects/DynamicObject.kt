/*
 * Wraps a Boolean flag that defaults to false and is encoded as a plain Boolean.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class DynamicObject(val value: Boolean = false)
