/*
 * Serializable inline wrapper that gives a String its own type, encoded as a plain string.
 */
package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class MessageI18nKeyObject(val value: String)
