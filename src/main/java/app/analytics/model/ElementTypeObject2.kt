package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.s")
@JvmInline
public value class ElementTypeObject2(public val value: String) {
    /**
     * For example, value "button" prints ElementTypeObject(value=button), without the 2.
     */
    public override fun toString(): String {
        /* The ElementTypeObject2-specific implementation of 'toString'. It prints the value under the name ElementTypeObject. */
        return "ElementTypeObject(value=${this.value})"
    }
}
