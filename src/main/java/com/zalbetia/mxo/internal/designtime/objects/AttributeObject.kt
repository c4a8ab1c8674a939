/*
 * Typed wrapper around an attribute string, serialized as that plain string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class AttributeObject(val value: String)
