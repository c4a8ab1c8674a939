/*
 * Wraps a java.util.Date in an inline value class, and DateSerializer encodes it because
 * kotlinx.serialization has no built-in serializer for Date.
 */
package app.analytics.model

import app.serialization.DateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

@JvmInline
@Serializable
@SerialName("r8.b0")
public value class LocationLastUpdateObject(
  @Serializable(with = DateSerializer::class)
  public val value: Date
) {

  override fun toString(): String = "LocationLastUpdateObject(value=$value)"
}
