package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/** A string wrapper for a type name */
@Serializable
@JvmInline
public value class TypeNameObject(public val value: String)
