/*
 * Wraps a point path string in a serializable inline value.
 */
package app.runtime

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class PointPath(
    val value: String
)
