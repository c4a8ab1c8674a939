/*
 * Wraps a directive string; kotlinx serialization encodes this inline class as the plain string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class OptimizationDirectiveObject(val value: String)
