/*
 * Wraps an authentication error string; kotlinx.serialization writes it as a bare string, not an
 * object.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class AuthenticationErrorObject(val value: String)
