/*
 * Wraps a selection rule's type in a typed string value.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Serializes as the bare string, not as an object with a value field.
 */
@Serializable
@JvmInline
value class SelectionRuleType(val value: String)
