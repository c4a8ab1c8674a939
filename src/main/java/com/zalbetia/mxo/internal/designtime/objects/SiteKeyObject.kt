package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Key used to identify a site.
 */
@Serializable
@JvmInline
value class SiteKeyObject(val value: String)
