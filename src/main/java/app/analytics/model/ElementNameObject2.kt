package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.r")
@JvmInline
public value class ElementNameObject2(public val value: String) {
    /**
     * For example, value "title" prints ElementNameObject(value=title), without the 2.
     */
    public override fun toString(): String {
        /* The ElementNameObject2-specific implementation of 'toString'. It prints the value under the name ElementNameObject. */
        return "ElementNameObject(value=${this.value})"
    }
}
