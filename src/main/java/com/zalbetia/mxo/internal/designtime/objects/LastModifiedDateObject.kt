/*
 * Inline wrapper around a java.util.Date whose serialized form comes entirely from DateSerializer.
 */
package com.zalbetia.mxo.internal.designtime.objects

import app.serialization.DateSerializer
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class LastModifiedDateObject(
    @Serializable(with = DateSerializer::class)
    val value: Date
)
