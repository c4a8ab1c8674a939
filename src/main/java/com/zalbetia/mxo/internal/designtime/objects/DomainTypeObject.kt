/*
 * Wraps a required String with no default, serialized as the bare string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class DomainTypeObject(val value: String)
