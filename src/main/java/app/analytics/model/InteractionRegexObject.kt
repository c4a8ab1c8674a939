/*
 * Wraps one string in an inline class that serializes as the bare string.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@SerialName("r8.y")
@JvmInline
value class InteractionRegexObject(val value: String)
