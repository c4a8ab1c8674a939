package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Core container for an offer control group object.
 *
 * @property value Property container for the control group value.
 */
@Serializable
@JvmInline
public value class ControlGroupObject(public val value: Double)
