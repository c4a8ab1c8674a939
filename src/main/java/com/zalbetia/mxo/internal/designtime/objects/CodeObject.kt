package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Core container for a custom offer code object.
 *
 * @property value Property container for the custom offer code.
 */
@Serializable
@JvmInline
public value class CodeObject(public val value: String)
