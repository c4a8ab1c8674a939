/*
 * Wraps an ETag string; serializes as the bare string value.
 */
package interactionmap

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class ETag(val value: String)
