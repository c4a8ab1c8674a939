/*
 * Wraps an element type string in an inline value class that serializes as a plain string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class ElementTypeObject(val value: String)
