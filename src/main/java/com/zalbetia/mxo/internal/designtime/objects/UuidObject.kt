package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable

/** A string wrapper for a UUID */
@Serializable
@JvmInline
public value class UuidObject(public val value: String)
