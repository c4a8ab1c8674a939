/*
 * Serializable single-string wrapper that kotlinx serialization encodes as its bare string value.
 */
package com.zalbetia.mxo.internal.network.http

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
internal value class NothingBody(val value: String = "Nothing Body.")
