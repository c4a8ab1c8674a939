/*
 * Gives the response identifier string its own inline type.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optimization response identifier
 */
@Serializable
@SerialName("r8.k0")
@JvmInline
public value class OptimizationResponseId(
    public val value: String,
) {
    /**
     * The printed form adds an Object suffix to the type name.
     */
    override fun toString(): String = "OptimizationResponseIdObject(value=$value)"
}
