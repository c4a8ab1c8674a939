/*
 * Wraps an attribute value string, with an empty string as the default.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class AttributeValueObject(val value: String = "")
