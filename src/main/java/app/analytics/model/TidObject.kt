package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded as the bare string; changing "r8.s0" changes the type's serialized name.
 */
@Serializable
@SerialName("r8.s0")
@JvmInline
public value class TidObject(public val value: String) {
    public override fun toString(): String {
        /* The TidObject-specific implementation of 'toString'. It overrides the common implementation. */
        return "TidObject(value=${this.value})"
    }
}
