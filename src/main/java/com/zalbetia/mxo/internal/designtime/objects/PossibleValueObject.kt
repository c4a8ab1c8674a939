/*
 * Wraps one string, empty by default, serialized as the bare string rather than an object.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class PossibleValueObject(val value: String = "")
