package app.analytics.model

import app.serialization.UriSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.net.URI
import kotlin.jvm.JvmInline

/**
 * As an inline class, this encodes as the bare URI rather than as an object with a "value" key.
 */
@Serializable
@SerialName("r8.x")
@JvmInline
value class InteractionObject(@Serializable(with = UriSerializer::class) val value: URI)
