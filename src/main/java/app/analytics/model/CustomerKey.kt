package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Object customer key value class (Inline Class)
 */
@Serializable
@SerialName("r8.k")
@JvmInline
public value class CustomerKey(
    public val value: String,
) {
    /**
     * The printed label differs from the class name and shows the whole wrapped value.
     */
    override fun toString(): String = "CustomerKeyObject(value=$value)"
}
