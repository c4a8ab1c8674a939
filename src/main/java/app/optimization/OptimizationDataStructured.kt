/*
 * Holds the set of actions decoded from a JSON string.
 */
package app.optimization

import app.optimization.action.OptimizationAction
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

@Serializable
data class OptimizationDataStructured(
    val actions: Set<OptimizationAction> = emptySet(),
) {
    companion object {
        /**
         * Returns null for null input or for any exception during decoding. Because actions is a
         * Set, duplicate decoded entries collapse.
         */
        fun parseOrNull(jsonFormat: Json, optimizationData: String?): OptimizationDataStructured? {
            return try {
                jsonFormat.decodeFromString<OptimizationDataStructured>(optimizationData ?: return null)
            } catch (_: Throwable) {
                null
            }
        }
    }
}
