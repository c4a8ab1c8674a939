/*
 * Wraps one string in an inline class that encodes as that plain string.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@SerialName("r8.z")
@JvmInline
value class InteractionSessionObject(val value: String)
