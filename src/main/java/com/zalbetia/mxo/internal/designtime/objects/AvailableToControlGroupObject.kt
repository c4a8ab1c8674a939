/*
 * Serializes as a bare Boolean; constructing it without an argument gives false.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class AvailableToControlGroupObject(val value: Boolean = false)
