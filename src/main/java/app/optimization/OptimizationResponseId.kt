package app.optimization

import kotlinx.serialization.Serializable
import kotlin.jvm.JvmInline

/**
 * Id to identify an optimization response.
 */
@JvmInline
@Serializable
value class OptimizationResponseId(val value: String)
