/*
 * Admin flag wrapping a Boolean that is false when constructed without an argument.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class AdminRoleObject(val value: Boolean = false)
