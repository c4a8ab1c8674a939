/*
 * Wraps a String that defaults to empty and serializes as the bare string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class DescriptionObject(val value: String = "")
