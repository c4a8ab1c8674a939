/*
 * Wrapper for an element name; toElementName keeps null as null.
 */
package app.capture2

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
@SerialName("d8.i")
value class CaptureElementName(val value: String)
