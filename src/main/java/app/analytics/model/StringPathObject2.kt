package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded as the plain string; "r8.r0", not the class name, identifies the type.
 */
@Serializable
@SerialName("r8.r0")
@JvmInline
public value class StringPathObject2(public val value: String) {
    public override fun toString(): String {
        /* The StringPathObject2-specific implementation of 'toString'. It prints the value under the name StringPathObject. */
        return "StringPathObject(value=${this.value})"
    }
}
