package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object customer key name value class (Inline Class)
 */
@Serializable
@SerialName("r8.j")
@JvmInline
public value class CustomerKeyName(
    public val value: String,
) {
    /**
     * The printed label differs from the class name and shows the whole wrapped value.
     */
    override fun toString(): String = "CustomerKeyNameObject(value=$value)"
}
