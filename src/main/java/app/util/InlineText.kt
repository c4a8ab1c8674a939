package app.util

import kotlin.jvm.JvmInline
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Type-safe wrapper around a [String] value.
 */
@Serializable
@SerialName("b4.j")
@JvmInline
value class InlineText(val value: String)

/** The text as it is shown. */
fun InlineText.toDisplayText(): String = value
