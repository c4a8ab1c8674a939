/*
 * Wraps a String that serializes as plain text and cannot be passed where another String wrapper
 * is expected.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class TokenTypeObject(val value: String)
