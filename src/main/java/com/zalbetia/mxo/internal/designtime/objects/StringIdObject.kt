/*
 * Wraps a String that serializes as a plain string but is a separate type at compile time.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class StringIdObject(val value: String)
