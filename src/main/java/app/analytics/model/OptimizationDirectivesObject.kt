/*
 * Wraps a directives string in an inline class that serializes as its plain string value.
 */
package app.analytics.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("r8.i0")
@JvmInline
public value class OptimizationDirectivesObject(
    public val value: String,
) {
    override fun toString(): String = "OptimizationDirectivesObject(value=$value)"
}
