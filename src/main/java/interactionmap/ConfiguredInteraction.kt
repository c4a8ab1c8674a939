/*
 * Wraps one configured interaction string as a serializable inline value.
 */
package interactionmap

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@JvmInline
value class ConfiguredInteraction(val value: String)
