/*
 * Wraps one string as a serializable inline value that serializes as the bare string.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

@Serializable
@SerialName("r8.q0")
@JvmInline
value class StringIdObject2(val value: String) {

    /**
     * Prints the label StringIdObject, without the trailing 2 in the class name.
     */
    override fun toString(): String = "StringIdObject(value=${value})"
}
