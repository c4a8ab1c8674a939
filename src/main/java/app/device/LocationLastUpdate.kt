/*
 * Wraps a java.util.Date, which serializes only through the DateSerializer named on the wrapped
 * type.
 */
package app.device

import app.serialization.DateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

@JvmInline
@Serializable
@SerialName("e8.t")
value class LocationLastUpdate(val value: @Serializable(with = DateSerializer::class) Date)
