/*
 * Wrapper for an element attribute name; toElementAttributeName keeps null as null.
 */
package app.capture2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("d8.h")
value class CaptureElementAttributeName(val value: String)
