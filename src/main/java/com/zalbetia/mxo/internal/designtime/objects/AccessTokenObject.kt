/*
 * Wraps an access token string, serialized as the bare string value.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class AccessTokenObject(val value: String)
