package com.zalbetia.mxo.internal.designtime.objects

import kotlinx.serialization.Serializable
import app.serialization.DateSerializer
import java.util.Date
import kotlin.jvm.JvmInline

/**
 * Core container for an offer creation date.
 *
 * A creation date object represents the date/time an offer was created.
 *
 * @property value Property container for the creation date value.
 */
@Serializable
@JvmInline
value class CreatedDateObject(
    @Serializable(DateSerializer::class)
    val value: Date
)
