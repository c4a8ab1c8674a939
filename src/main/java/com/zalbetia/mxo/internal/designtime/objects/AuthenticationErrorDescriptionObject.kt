/*
 * Wraps an authentication error description string, serialized as the plain string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class AuthenticationErrorDescriptionObject(val value: String)
