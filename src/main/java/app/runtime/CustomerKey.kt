/*
 * Wraps a customer key string in a serializable inline value type.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class CustomerKey(val value: String)
