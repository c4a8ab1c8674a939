/*
 * Wraps a String that is stored unboxed where possible and serialized as a bare string value.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class StringPathObject(val value: String)
