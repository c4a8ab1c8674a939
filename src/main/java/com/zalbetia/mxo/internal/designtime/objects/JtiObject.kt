/*
 * Inline wrapper that gives a jti string its own type; it serializes as the bare string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class JtiObject(val value: String)
