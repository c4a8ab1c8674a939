/*
 * Wraps an IP address string in an inline value class that serializes as the plain string.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("r8.a0")
public value class IpAddressObject(public val value: String) {

  override fun toString(): String = "IpAddressObject(value=$value)"
}
