/*
 * Serializable inline Boolean wrapper, encoded as a plain boolean, defaulting to false.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class LiveObject(val value: Boolean = false)
