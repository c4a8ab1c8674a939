/*
 * Serializes as a bare String and, having no default, needs a value.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class BaseUrlObject(val value: String)
