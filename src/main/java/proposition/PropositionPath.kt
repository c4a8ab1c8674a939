/*
 * Wraps a proposition's path string in a serializable inline value class.
 */
package proposition

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("q8.c")
@JvmInline
internal value class PropositionPath
constructor(val value: String)
