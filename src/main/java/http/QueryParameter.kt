/*
 * Inline wrapper giving a query parameter string its own serializable type.
 */
package http

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("n7.u")
@JvmInline
value class QueryParameter(val value: String)
