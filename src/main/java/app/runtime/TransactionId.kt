/*
 * Inline wrapper for a transaction id string, serialized under a fixed serial name.
 */
package app.runtime

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("x7.r")
@JvmInline
value class TransactionId(
    val value: String
)
