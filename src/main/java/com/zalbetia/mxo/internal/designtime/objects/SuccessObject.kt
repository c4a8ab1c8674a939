/*
 * Wraps a Boolean that kotlinx serialization writes as a bare true or false.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class SuccessObject(val value: Boolean)
