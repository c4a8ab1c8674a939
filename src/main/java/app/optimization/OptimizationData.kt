/*
 * Wraps a single string value, which is empty by default.
 */
package app.optimization

import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class OptimizationData(val value: String = "")
