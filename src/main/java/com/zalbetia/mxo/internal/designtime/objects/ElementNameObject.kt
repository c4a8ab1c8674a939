/*
 * Wraps a required String with no default, encoded as the bare string value.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class ElementNameObject(val value: String)
