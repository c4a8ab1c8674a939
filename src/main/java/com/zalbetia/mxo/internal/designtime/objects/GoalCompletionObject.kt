/*
 * Wraps a Boolean flag that defaults to false and serializes as a bare boolean.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class GoalCompletionObject(
    public val value: Boolean = false,
)
