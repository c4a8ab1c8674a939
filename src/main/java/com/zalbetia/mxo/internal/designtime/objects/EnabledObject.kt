/*
 * Wraps a Boolean flag, false unless given, in an inline value class serialized as a bare Boolean.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class EnabledObject(val value: Boolean = false)
